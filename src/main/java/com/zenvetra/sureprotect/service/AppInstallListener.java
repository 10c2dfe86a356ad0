package com.zenvetra.sureprotect.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.utils.Logger;

/**
 * Notes each newly installed app for threat protection.
 */
public class AppInstallListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfo("App installed: " + intent.getData());
	}
}
