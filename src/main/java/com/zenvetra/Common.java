package com.zenvetra;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.HashSet;

/**
 * Helpers shared by the agent's watchers.
 */
public class Common {

	/**
	 * The packages of every home screen app on the device.
	 */
	public static HashSet<String> getAllHomeApps() {
		HashSet<String> homeApps = new HashSet<String>();
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		for (ResolveInfo info : NixApplication.getAppContext().getPackageManager().queryIntentActivities(home, 0)) {
			homeApps.add(info.activityInfo.packageName);
		}
		return homeApps;
	}
}
