package com.zallaren.common.tool;

/**
 * Names of the days a scheduled reboot may fall on, Sunday first as in Calendar.
 */
public class ScheduledRebootUtills {

	public static final String[] DAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
}
