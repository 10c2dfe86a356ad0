package com.zenvetra.afw.profile;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Bundle;

import com.zenvetra.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies an app profile through the device policy manager: the default permission policy, each
 * app's permission grants and managed configuration, and the apps allowed in kiosk mode.
 */
public class ProfileImpl {

	public static void applyProfile(ApplicationPolicy appPolicy, MailConfigurationPolicy mailPolicy, DevicePolicyManager dpm, ComponentName admin) {
		if (appPolicy.defaultPermission != null) {
			dpm.setPermissionPolicy(admin, appPolicy.defaultPermission);
		}
		List<String> lockTaskPackages = new ArrayList<String>();
		if (appPolicy.systemApplicationPolicy != null) {
			for (SystemApplicationPolicy app : appPolicy.systemApplicationPolicy) {
				grantPermissions(dpm, admin, app.packageId, app.permissionGrantState);
				if (Boolean.TRUE.equals(app.allowInKioskMode) || Boolean.TRUE.equals(app.allowPinnigApp)) {
					lockTaskPackages.add(app.packageId);
				}
			}
		}
		if (appPolicy.playstoreApplicationPolicy != null) {
			for (PlayStoreApplicationPolicy app : appPolicy.playstoreApplicationPolicy) {
				grantPermissions(dpm, admin, app.packageId, app.permissionGrantState);
				if (app.appRestriction != null) {
					Bundle restrictions = new Bundle();
					for (AppRestriction restriction : app.appRestriction) {
						restrictions.putString(restriction.Key, restriction.Value);
					}
					dpm.setApplicationRestrictions(admin, app.packageId, restrictions);
				}
				if (Boolean.TRUE.equals(app.allowInKioskMode) || Boolean.TRUE.equals(app.allowPinnigApp)) {
					lockTaskPackages.add(app.packageId);
				}
			}
		}
		dpm.setLockTaskPackages(admin, lockTaskPackages.toArray(new String[0]));
		Logger.logInfo("App profile applied" + (mailPolicy == null ? "" : " with mail configuration for " + mailPolicy.emailAddress));
	}

	private static void grantPermissions(DevicePolicyManager dpm, ComponentName admin, String packageName, List<PermissionGrantState> states) {
		if (states != null) {
			for (PermissionGrantState state : states) {
				dpm.setPermissionGrantState(admin, packageName, state.permission, state.state);
			}
		}
	}
}
