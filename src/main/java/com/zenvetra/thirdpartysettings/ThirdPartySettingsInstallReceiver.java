package com.zenvetra.thirdpartysettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.utils.Logger;

/**
 * Notes an app installed while third-party settings are enforced.
 */
public class ThirdPartySettingsInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfo("Installed: " + intent.getData());
	}
}
