package com.zenvetra;

import android.content.Context;

import com.zallaren.common.tool.SharedPreferences;
import com.zallaren.common.ui.ImportExportSettings;

/**
 * The agent's settings. Each setting is one stored value, read and written under its name.
 */
public class Settings extends SharedPreferences {

	public static Context cntxt;
	public static Settings sharedPref;

	public Settings(Context context, String fileName) {
		super(context, fileName);
	}

	/**
	 * Sets the context, loads the settings once and makes them the import/export preferences.
	 */
	public static void setContext(Context context) {
		cntxt = context;
		if (sharedPref == null) {
			sharedPref = new Settings(context, "NixSettings");
		}
		ImportExportSettings.pref = sharedPref;
	}

	public boolean disasterLog() {
		return preferences.getBoolean("DisasterLog", false);
	}

	public void disasterLog(boolean value) {
		preferences.edit().putBoolean("DisasterLog", value).commit();
	}

	public boolean knoxEnabled() {
		return preferences.getBoolean("knoxEnabled", false);
	}

	public void knoxEnabled(boolean value) {
		preferences.edit().putBoolean("knoxEnabled", value).commit();
	}

	public static boolean ForceEnableKNOX() {
		return Boolean.parseBoolean(sharedPref.preferences.getString("ForceEnableKNOX", "false"));
	}

	public static void ForceEnableKNOX(String value) {
		sharedPref.preferences.edit().putString("ForceEnableKNOX", value).commit();
	}

	public static void resetData(boolean value) {
		sharedPref.preferences.edit().putString("ResetData", String.valueOf(value)).commit();
	}
}
