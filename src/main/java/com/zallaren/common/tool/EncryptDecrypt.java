package com.zallaren.common.tool;

import android.util.Base64;

/**
 * The form that exported secrets (the app lock PIN) take in a settings file: Base64 of their UTF-8
 * text.
 */
public class EncryptDecrypt {

	public static String decrypt(String text) {
		try {
			return new String(Base64.decode(text.trim(), Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			Logger.logError(e);
			return null;
		}
	}
}
