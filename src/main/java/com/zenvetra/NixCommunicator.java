package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.send.QueuedJob;
import com.zenvetra.utils.Logger;

/**
 * Receives what other apps and the agent's own libraries hand to the agent: custom fields of the
 * device go to the server.
 */
public class NixCommunicator extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("setCustomField".equals(intent.getStringExtra("command"))) {
			String name = intent.getStringExtra("name");
			new QueuedJob(XmlCreator.GetCustomFieldXml(name, intent.getStringExtra("value")), "CustomField_" + name,
					Enumerators.JOB_POLICY.MILK).send(null);
		} else {
			Logger.logInfo("NixCommunicator: " + intent.getExtras());
		}
	}
}
