package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.utils.Logger;

/**
 * Receives the handshake of apps that look for the agent; it is logged.
 */
public class MDMHandshakeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfo("MDMHandshakeReceiver: " + intent.getAction() + " " + intent.getExtras());
	}
}
