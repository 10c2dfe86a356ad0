package com.zallaren.common.tool;

import android.content.Context;

import java.io.Closeable;

/**
 * Small helpers shared by the apps.
 */
public class Util {

	public static boolean isNullOrWhitespace(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Closes quietly; the logger itself calls this, so a failure is only printed.
	 */
	public static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Points the file logger at the agent's log file. The logger writes a line only with its disaster
	 * flag on, so the one setting turns both flags.
	 */
	public static void refreshLoggerSettingsForNix(boolean enable, Context context, String logPath) {
		Logger.setLog(enable, enable, 0, 2048, logPath, context.getPackageName());
	}
}
