package com.zenvetra.enterpriseppstore.service;

import android.app.IntentService;
import android.content.Intent;

import com.zenvetra.enterpriseppstore.util.Const;
import com.zenvetra.utils.Logger;

/**
 * The enterprise app store's work off the main thread: acknowledges installs and removals.
 */
public class EnterpriseAppStoreService extends IntentService {

	public static final String ACTION_INSTALL_UNINSTALL_ACKNOLEDGEMENT = "com.zenvetra.enterpriseppstore.INSTALL_UNINSTALL_ACKNOLEDGEMENT";

	public EnterpriseAppStoreService() {
		super("EnterpriseAppStoreService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && ACTION_INSTALL_UNINSTALL_ACKNOLEDGEMENT.equals(intent.getAction())) {
			Logger.logInfo("App store: package changed " + intent.getStringExtra(Const.packageName));
		}
	}
}
