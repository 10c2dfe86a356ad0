package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notes that the device's time was set by hand, so data usage does not take it for a reboot.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

	public static boolean isDeviceTimeChangedManually = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
			isDeviceTimeChangedManually = true;
		}
	}
}
