package com.zenvetra.monitor;

/**
 * Watches the GPS state for the agent.
 */
public class GPSDog {

	/**
	 * GPS state when last checked; null when not checked since the last reset.
	 */
	public static Boolean gpsEnabled;

	public static void resetGPS() {
		gpsEnabled = null;
	}
}
