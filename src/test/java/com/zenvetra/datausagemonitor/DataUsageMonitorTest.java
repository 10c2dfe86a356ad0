package com.zenvetra.datausagemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvetra.AgentTest;
import com.zenvetra.NixService;
import com.zenvetra.Settings;
import com.zenvetra.TimeChangeReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Arrays;
import java.util.Calendar;

public class DataUsageMonitorTest extends AgentTest {

	@Test
	public void samplesAreRecordedAndReportedWithTheirTotals() throws Exception {
		Settings.DeviceID("device-1");
		ShadowTrafficStats.setTotalRxBytes(1000);
		ShadowTrafficStats.setTotalTxBytes(400);
		// The service starts the monitor, whose first pass records the starting totals.
		Robolectric.buildService(NixService.class).create().startCommand(0, 1);
		assertTrue(eventually(() -> !DeviceDataUsageTable.getLastDeviceDataUsageIdWithTime().isEmpty()));
		DataUsageMonitor.dataUsageMonitor.stopDataUsageMonitor();

		ShadowTrafficStats.setTotalRxBytes(3000);
		ShadowTrafficStats.setTotalTxBytes(1400);
		DataUsageMonitor.syncDataUsage(true, "");

		assertEquals(3000, DeviceDataUsageTable.getTotalDataUsage());
		String report = server.awaitMessage("DataUsage", 20000);
		assertNotNull(report);
		assertTrue(report, report.contains("\"rx_m\":\"2000\"") && report.contains("\"tx_m\":\"1000\""));
	}

	@Test
	public void trafficSinceARebootCountsWhole() {
		ShadowTrafficStats.setTotalRxBytes(5000);
		ShadowTrafficStats.setTotalTxBytes(2000);
		DataUsage beforeReboot = new DataUsage(-1, "");
		beforeReboot.bootupTime -= 60000;
		TotalDataUsageTable.insertOrUpdateValues(beforeReboot);
		// The counters start again at boot.
		ShadowTrafficStats.setTotalRxBytes(300);
		ShadowTrafficStats.setTotalTxBytes(100);

		DataUsage afterReboot = new DataUsage(-1, "");
		assertEquals(300, afterReboot.receivedBytes);
		assertEquals(100, afterReboot.sentBytes);
	}

	@Test
	public void rebootIsSeenOnlyWithoutAManualTimeChange() {
		assertFalse(DataUsageUtil.isDeviceRebooted(DataUsageUtil.DEFAULT_ID, 50000));
		assertFalse(DataUsageUtil.isDeviceRebooted(1000000, 1004000));
		assertTrue(DataUsageUtil.isDeviceRebooted(1000000, 1020000));
		TimeChangeReceiver.isDeviceTimeChangedManually = true;
		assertFalse(DataUsageUtil.isDeviceRebooted(1000000, 1020000));
		TimeChangeReceiver.isDeviceTimeChangedManually = false;
	}

	@Test
	public void aSyncedOrOldRowStartsANewOne() {
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		assertFalse(DataUsageUtil.requireInsert(Arrays.asList(1L, now - 1000, 0L, 0L), calendar, DataUsageUtil.DAY_MILLISECS, false));
		assertTrue(DataUsageUtil.requireInsert(Arrays.asList(1L, now - 1000, 1L, 0L), calendar, DataUsageUtil.DAY_MILLISECS, false));
		assertTrue(DataUsageUtil.requireInsert(Arrays.asList(1L, now - 2 * DataUsageUtil.DAY_MILLISECS, 0L, 0L), calendar,
				DataUsageUtil.DAY_MILLISECS, false));
	}
}
