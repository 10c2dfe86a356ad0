package com.zallaren.tool.logging;

/**
 * Log book of the agent process.
 */
public class LogBook {

	public static int uid;
}
