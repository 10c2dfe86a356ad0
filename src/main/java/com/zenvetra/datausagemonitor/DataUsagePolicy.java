package com.zenvetra.datausagemonitor;

import com.zenvetra.utils.Logger;

/**
 * Checks the device's data usage against the data usage policy from the server.
 */
public class DataUsagePolicy {

	/**
	 * Without a policy there is nothing to check; with one, the mobile usage of the last day is
	 * logged.
	 */
	public static void checkDataUsage() {
		if (DataUsagePolicySetting.dataUsageSettings == null) {
			return;
		}
		long now = System.currentTimeMillis();
		Logger.logInfo("Mobile data of the last day: " + DeviceDataUsageTable.getSumOfNetworkUsage(now - DataUsageUtil.DAY_MILLISECS, now, 0));
	}
}
