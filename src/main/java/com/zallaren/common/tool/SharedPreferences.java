package com.zallaren.common.tool;

import android.content.Context;

import com.zallaren.common.ui.ImportExportSettings;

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
	 * The runtime permissions were asked for once already.
	 */
	public static boolean permissionsAskedOnce() {
		return ImportExportSettings.pref != null && ImportExportSettings.pref.preferences.getBoolean("permissionsAskedOnce", false);
	}

	public boolean UnattendedRemoteSupport() {
		return preferences.getBoolean("UnattendedRemoteSupport", false);
	}

	public void UnattendedRemoteSupport(boolean value) {
		preferences.edit().putBoolean("UnattendedRemoteSupport", value).commit();
	}

	public boolean UnattendedLocationTracking() {
		return preferences.getBoolean("UnattendedLocationTracking", false);
	}

	public void UnattendedLocationTracking(boolean value) {
		preferences.edit().putBoolean("UnattendedLocationTracking", value).commit();
	}

	/**
	 * Keeps the crash report of the last uncaught exception.
	 */
	public void applicationCrashed(String crashHtml) {
		preferences.edit().putString("ApplicationCrashed", crashHtml).commit();
	}

	public String applicationCrashed() {
		return preferences.getString("ApplicationCrashed", "");
	}
}
