package com.zallaren.enterpriseagent;

import android.content.Context;

import com.zallaren.common.tool.Logger;
import com.zallaren.utility.samsung.SamsungInstanceProvider;

/**
 * The local enterprise agent: the KNOX provider where Samsung KNOX is on the device, else the
 * general one.
 */
public class Enterprise implements IEnterpriseAgentService {

	private static Enterprise instance;
	private final boolean knox;

	public Enterprise(Context context, boolean knox) {
		this.knox = knox && SamsungInstanceProvider.getInstance().isSupported(context);
	}

	public static Enterprise getInstance(Context context) {
		if (instance == null) {
			instance = new Enterprise(context, true);
		}
		return instance;
	}

	@Override
	public String getSupportedType() {
		return knox ? "SamsungNix" : "NormalNix";
	}

	public String isSupported() {
		return String.valueOf(knox);
	}

	/**
	 * KNOX activation is reported by KNOX itself; without it nothing is activated.
	 */
	public String isActivated() {
		return "false";
	}

	/**
	 * Another app's data can only be wiped by the enterprise agent app or KNOX.
	 */
	@Override
	public boolean wipeApplicationData(String packageName) {
		Logger.logInfo("Cannot wipe data of " + packageName + " without the enterprise agent");
		return false;
	}
}
