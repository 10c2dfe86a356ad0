package com.zallaren.tool.logging;

import com.zallaren.common.tool.Logger;

/**
 * Log book of the agent process.
 */
public class LogBook {

	public static int uid;

	/**
	 * Records an entry point with two values in the log.
	 */
	public static void logEntry(String entry, int first, int second) {
		Logger.logInfo("LogBook uid " + uid + ": " + entry + " " + first + " " + second);
	}
}
