package com.zenvetra.enterpriseppstore.chrome_custom_tab_manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Finds the browser that shows custom tabs.
 */
public class CustomTabsHelper {

	private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

	/**
	 * The default browser when it offers custom tabs, else the first browser that does; null when
	 * none does.
	 */
	public static String getPackageNameToUse(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
		ResolveInfo defaultBrowser = pm.resolveActivity(view, 0);
		String fallback = null;
		for (ResolveInfo info : pm.queryIntentActivities(view, 0)) {
			String packageName = info.activityInfo.packageName;
			if (pm.resolveService(new Intent(ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName), 0) != null) {
				if (defaultBrowser != null && packageName.equals(defaultBrowser.activityInfo.packageName)) {
					return packageName;
				}
				if (fallback == null) {
					fallback = packageName;
				}
			}
		}
		return fallback;
	}
}
