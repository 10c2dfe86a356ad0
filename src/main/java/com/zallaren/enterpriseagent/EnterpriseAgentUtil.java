package com.zallaren.enterpriseagent;

import android.content.Context;

import com.zenvetra.Settings;

/**
 * Helpers for answers of the enterprise agent.
 */
public class EnterpriseAgentUtil {

	public static boolean stringToboolean(String value) {
		return Boolean.parseBoolean(value);
	}

	/**
	 * The address of the enterprise agent app's download, on the agent's server.
	 */
	public static String getEnterpriseAgentUrl(Context context) {
		return Settings.HttpHeader() + Settings.Server() + "/enterpriseagent.apk";
	}
}
