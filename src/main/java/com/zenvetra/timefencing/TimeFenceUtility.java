package com.zenvetra.timefencing;

import com.zenvetra.Settings;

/**
 * The jobs of the time fence.
 */
public class TimeFenceUtility {

	/**
	 * The fence's jobs were downloaded: their time is stored, so the fence runs the new ones.
	 */
	public static void updateTimeFenceJobs() {
		Settings.setProp("TimeFenceJobsUpdated", String.valueOf(System.currentTimeMillis()));
	}
}
