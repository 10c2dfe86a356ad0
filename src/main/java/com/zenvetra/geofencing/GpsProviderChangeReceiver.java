package com.zenvetra.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.NixService;

/**
 * Checks the GPS lock when a location provider is switched.
 */
public class GpsProviderChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NixService.checkGPSLock();
	}
}
