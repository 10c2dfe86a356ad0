package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the agent's service again after the agent was updated.
 */
public class OnUpgradeReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Utility.initiateNixService();
	}
}
