package com.zenvetra.enterpriseagentclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.NixApplication;

/**
 * Binds to the enterprise agent again when it is installed or updated.
 */
public class NixEnterpriseAgentUpdate extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NixApplication.reBindToEnterpriseAgent();
	}
}
