package com.zenvetra.compliancejob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallaren.common.tool.Util;
import com.zenvetra.Settings;
import com.zenvetra.compliancejob.models.CompliancePolicy;
import com.zenvetra.simservice.SimChangeNotifier;

/**
 * Checks the SIM-change compliance rule when the SIM state changes.
 */
public class SimChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SimChangeNotifier.checkAndSendSimChangeNotification();
		if (!Util.isNullOrWhitespace(Settings.complianceJobJson())) {
			CompliancePolicy.verifyComplianceJob(context);
		}
	}
}
