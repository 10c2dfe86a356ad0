package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.zallaren.common.analytics.MultiUserAnalytics;
import com.zallaren.common.analytics.SureAnalytics;
import com.zenvetra.db.NixSQLiteConnector;

/**
 * Records the usage analytics that the agent's companion apps send: an app in use (name,
 * shortcutName, info: its package), a user's login (command "login", userName) and logout (command
 * "logout", logoutType), and the export of the records to a file (command "export").
 */
public class AnalyticsReceiver extends BroadcastReceiver {

	private static boolean tablesCreated;

	@Override
	public void onReceive(Context context, Intent intent) {
		SQLiteDatabase db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
		try {
			if (!tablesCreated) {
				SureAnalytics.initAnalyticsDB(db);
				SureAnalytics.updatedAnalyticsDB(db);
				MultiUserAnalytics.initMultiUserAnalyticsDB(db);
				tablesCreated = true;
			}
			String command = intent.getStringExtra("command");
			if ("export".equals(command)) {
				SureAnalytics.exportAndClearData(db, true);
			} else if ("login".equals(command)) {
				MultiUserAnalytics.addData(db, intent.getStringExtra("userName"));
			} else if ("logout".equals(command)) {
				MultiUserAnalytics.updateData(db, intent.getStringExtra("logoutType"));
			} else {
				SureAnalytics.addData(db, intent.getStringExtra("name"), intent.getStringExtra("shortcutName"), intent.getStringExtra("info"));
			}
		} finally {
			db.close();
		}
	}
}
