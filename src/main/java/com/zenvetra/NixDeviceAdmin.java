package com.zenvetra;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * The agent's device administrator.
 */
public class NixDeviceAdmin extends DeviceAdminReceiver {

	public static boolean IsAdminActive() {
		DevicePolicyManager dpm = (DevicePolicyManager) Settings.cntxt.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return dpm.isAdminActive(new ComponentName(Settings.cntxt, NixDeviceAdmin.class));
	}
}
