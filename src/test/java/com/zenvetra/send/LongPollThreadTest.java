package com.zenvetra.send;

import static org.junit.Assert.assertTrue;

import com.zenvetra.AgentTest;
import com.zenvetra.NixService;
import com.zenvetra.Settings;

import org.junit.Test;

public class LongPollThreadTest extends AgentTest {

	@Test
	public void jobsQueuedOnTheServerReachTheirHandlers() throws Exception {
		// One answer: the import restarts the service, and the job after it is still handled.
		server.queueJob("ImportSettings", "7", "<Settings><DeviceName>VR-Lab-7</DeviceName></Settings>");
		server.queueJob("WipeDevice", "8", "4102444800000");
		NixService.startLongPolling();

		assertTrue(eventually(() -> "VR-Lab-7".equals(Settings.DeviceName())));
		assertTrue(eventually(() -> Settings.wipeDeviceTimeInDate() == 4102444800000L));
	}
}
