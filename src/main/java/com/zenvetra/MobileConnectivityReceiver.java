package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each connectivity change to the network state handling.
 */
public class MobileConnectivityReceiver extends BroadcastReceiver {

	private final NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {
		networkStateReceiver.onReceive(context, intent);
	}
}
