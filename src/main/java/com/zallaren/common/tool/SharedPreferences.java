package com.zallaren.common.tool;

import android.content.Context;

/**
 * Preferences of an app, kept in the Android preferences file of the given name.
 */
public class SharedPreferences {

	public Context context;
	protected final android.content.SharedPreferences preferences;

	public SharedPreferences(Context context, String fileName) {
		this.context = context;
		preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the crash report of the last uncaught exception.
	 */
	public void applicationCrashed(String crashHtml) {
		preferences.edit().putString("ApplicationCrashed", crashHtml).commit();
	}
}
