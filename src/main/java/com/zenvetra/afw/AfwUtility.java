package com.zenvetra.afw;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.RestrictionsManager;

import com.zenvetra.utils.Logger;

/**
 * Android for Work helpers.
 */
public class AfwUtility {

	/**
	 * Reads the agent's managed configuration when the agent owns the device or the profile.
	 */
	public static void enableManagedConfiguration(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		String packageName = context.getPackageName();
		if (dpm.isDeviceOwnerApp(packageName) || dpm.isProfileOwnerApp(packageName)) {
			RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
			Logger.logInfo("Managed configuration: " + restrictionsManager.getApplicationRestrictions().keySet());
		}
	}
}
