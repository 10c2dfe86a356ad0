package com.zenvetra.compliancejob;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

import com.zenvetra.NixDeviceAdmin;
import com.zenvetra.Settings;
import com.zenvetra.compliancejob.models.CompliancePolicy;
import com.zenvetra.compliancejob.models.ComplianceRule;
import com.zenvetra.simservice.SimChangeNotifier;

/**
 * The checks of the compliance rules.
 */
public class ComplianceUtility {

	/**
	 * True when the Android version lies between AndroidVersionFirst and AndroidVersionSecond (both
	 * included, a blank one is no bound), or when the policy has no OS version rule.
	 */
	public static boolean checkOsVersionRule(CompliancePolicy policy) {
		ComplianceRule rule = policy.OSVersionRule;
		if (rule == null) {
			return true;
		}
		String version = Build.VERSION.RELEASE;
		return (isBlank(rule.getAndroidVersionFirst()) || compareVersions(version, rule.getAndroidVersionFirst()) >= 0)
				&& (isBlank(rule.getAndroidVersionSecond()) || compareVersions(version, rule.getAndroidVersionSecond()) <= 0);
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Compares dotted versions part by part as numbers: "9" is below "10", "8.1" above "8".
	 */
	static int compareVersions(String first, String second) {
		String[] a = first.trim().split("\\.");
		String[] b = second.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D", "0")) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * The password set on the device does not meet the administrator's password policy.
	 */
	public static boolean isPasswordPolicyBroken() {
		DevicePolicyManager dpm = (DevicePolicyManager) Settings.cntxt.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return NixDeviceAdmin.IsAdminActive() && !dpm.isActivePasswordSufficient();
	}

	/**
	 * The SIM's subscriber id; empty when no SIM can be read.
	 */
	public static String getSimState(Context context) {
		String id = SimChangeNotifier.getSubscriberId();
		return "Unknown".equals(id) ? "" : id;
	}
}
