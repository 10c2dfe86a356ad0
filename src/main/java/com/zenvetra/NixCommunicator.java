package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.utils.Logger;

/**
 * Receives commands for the agent from other apps.
 */
public class NixCommunicator extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfo("NixCommunicator: " + intent.getAction() + " " + intent.getExtras());
	}
}
