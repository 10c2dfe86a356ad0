package com.zenvetra.thirdpartysettings;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.zenvetra.utils.Logger;

/**
 * Observes the system's "unknown sources" setting.
 */
public class UnknownSourcesObserver extends ContentObserver {

	private UnknownSourcesObserver() {
		super(new Handler(Looper.getMainLooper()));
	}

	public static void registerForUnknowSources(Context context) {
		context.getContentResolver().registerContentObserver(
				Settings.Secure.getUriFor(Settings.Secure.INSTALL_NON_MARKET_APPS), false, new UnknownSourcesObserver());
	}

	@Override
	public void onChange(boolean selfChange) {
		Logger.logInfo("Unknown sources setting changed");
	}
}
