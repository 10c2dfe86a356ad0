package com.zenvetra;

import com.zenvetra.monitor.Watchdog;

import java.util.List;

/**
 * The apps the agent watches.
 */
public class InstalledApplications {

	/**
	 * The apps allowed in front; loaded from Settings.OfInterestAppList() when null.
	 */
	public static List<String> ofInterestApps;

	/**
	 * Starts the app watchdog.
	 */
	public static void CheckAppLockThread() {
		Watchdog.startMonitering(false);
	}
}
