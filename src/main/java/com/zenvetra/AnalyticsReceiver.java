package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.utils.Logger;

/**
 * Receives usage analytics from the agent's companion apps.
 */
public class AnalyticsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfo("AnalyticsReceiver: " + intent.getAction() + " " + intent.getExtras());
	}
}
