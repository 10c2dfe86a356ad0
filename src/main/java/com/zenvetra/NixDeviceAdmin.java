package com.zenvetra;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The agent's device administrator.
 */
public class NixDeviceAdmin extends DeviceAdminReceiver {

	private static DevicePolicyManager dpm() {
		return (DevicePolicyManager) Settings.cntxt.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	public static ComponentName getAdminComponentName() {
		return new ComponentName(Settings.cntxt.getPackageName(), NixDeviceAdmin.class.getName());
	}

	public static boolean IsAdminActive() {
		return dpm().isAdminActive(getAdminComponentName());
	}

	/**
	 * Asks the user to activate the administrator when it is not active.
	 */
	public static void EnableAdmin(Activity activity) {
		if (!IsAdminActive()) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdminComponentName());
			activity.startActivity(intent);
		}
	}

	/**
	 * A password is required by the policy and the current one does not meet it.
	 */
	public static boolean shouldShowSetPassword(Context context) {
		return IsAdminActive() && dpm().getPasswordQuality(getAdminComponentName()) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED
				&& !dpm().isActivePasswordSufficient();
	}

	public static void WipeData() {
		dpm().wipeData(0);
	}
}
