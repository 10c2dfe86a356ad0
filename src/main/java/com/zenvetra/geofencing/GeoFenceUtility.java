package com.zenvetra.geofencing;

import com.zenvetra.Settings;

/**
 * The jobs of the geo fence.
 */
public class GeoFenceUtility {

	/**
	 * The fence's jobs were downloaded: their time is stored, so the fence runs the new ones.
	 */
	public static void updateGeoFenceJobs() {
		Settings.setProp("GeoFenceJobsUpdated", String.valueOf(System.currentTimeMillis()));
	}
}
