package com.zenvetra.migrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.utils.Logger;

/**
 * Receives commands for the agent from its earlier versions.
 */
public class NixCommandReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfo("NixCommand: " + intent.getExtras());
	}
}
