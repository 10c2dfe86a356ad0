package com.zenvetra.send;

import static org.junit.Assert.assertTrue;

import com.zenvetra.AgentTest;
import com.zenvetra.NixService;
import com.zenvetra.Settings;

import org.junit.Test;

public class LongPollThreadTest extends AgentTest {

	@Test
	public void jobQueuedOnTheServerReachesItsHandler() throws Exception {
		NixService.startLongPolling();
		server.queueJob("ImportSettings", "7", "<Settings><DeviceName>VR-Lab-7</DeviceName></Settings>");

		assertTrue(eventually(() -> "VR-Lab-7".equals(Settings.DeviceName())));
	}
}
