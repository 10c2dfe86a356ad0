package com.zenvetra;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zallaren.common.tool.ScheduledRebootUtills;

import java.util.Calendar;

/**
 * Sets or clears the alarm of the scheduled reboot: at scheduledRebootTime (minutes after
 * midnight) on the days of scheduledRebootDays.
 */
public class ScheduledRebootSettings {

	public static final String ACTION_SCHEDULED_REBOOT = "com.zenvetra.ScheduledReboot";

	public static void checkScheduleReboot() {
		AlarmManager alarmManager = (AlarmManager) Settings.cntxt.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(Settings.cntxt, NixService.class).setAction(ACTION_SCHEDULED_REBOOT);
		PendingIntent reboot = PendingIntent.getService(Settings.cntxt, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long next = nextRebootTime(System.currentTimeMillis());
		if (next > 0) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, next, reboot);
		} else {
			alarmManager.cancel(reboot);
		}
	}

	/**
	 * The next reboot time after now, or 0 when no reboot is scheduled.
	 */
	static long nextRebootTime(long now) {
		String days = Settings.scheduledRebootDays();
		if (!Settings.scheduledRebootEnabled() || days.length() == 0) {
			return 0;
		}
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(now);
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, Settings.scheduledRebootTime());
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 8; i++) {
			String day = ScheduledRebootUtills.DAYS[time.get(Calendar.DAY_OF_WEEK) - 1];
			if (time.getTimeInMillis() > now && days.toLowerCase().contains(day.toLowerCase() + ",")) {
				return time.getTimeInMillis();
			}
			time.add(Calendar.DAY_OF_MONTH, 1);
		}
		return 0;
	}
}
