package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notes that the device is shutting down, so running work does not report it as a failure.
 */
public class RebootReceiver extends BroadcastReceiver {

	public static boolean isDeviceRebooting = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		isDeviceRebooting = true;
	}
}
