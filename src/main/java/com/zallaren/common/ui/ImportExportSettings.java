package com.zallaren.common.ui;

import com.zallaren.common.tool.SharedPreferences;

/**
 * The preferences that settings are imported into and exported from.
 */
public class ImportExportSettings {

	public static SharedPreferences pref;
}
