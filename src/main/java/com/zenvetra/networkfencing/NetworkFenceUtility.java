package com.zenvetra.networkfencing;

import com.zenvetra.Settings;

/**
 * The jobs of the network fence.
 */
public class NetworkFenceUtility {

	/**
	 * The fence's jobs were downloaded: their time is stored, so the fence runs the new ones.
	 */
	public static void updateNetworkFenceJobs() {
		Settings.setProp("NetworkFenceJobsUpdated", String.valueOf(System.currentTimeMillis()));
	}
}
