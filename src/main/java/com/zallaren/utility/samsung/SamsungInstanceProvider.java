package com.zallaren.utility.samsung;

import android.content.Context;
import android.os.Build;

/**
 * Tells whether Samsung KNOX can be used on this device.
 */
public class SamsungInstanceProvider {

	private static final SamsungInstanceProvider instance = new SamsungInstanceProvider();

	public static SamsungInstanceProvider getInstance() {
		return instance;
	}

	/**
	 * KNOX needs a Samsung device with the KNOX SDK classes present.
	 */
	public boolean isSupported(Context context) {
		if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
			return false;
		}
		try {
			Class.forName("com.samsung.android.knox.EnterpriseDeviceManager");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * KNOX grants the special permissions where it is supported.
	 */
	public boolean canHaveSpecialPermission(Context context) {
		return isSupported(context);
	}
}
