package com.zenvetra.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvetra.AgentTest;

import org.junit.Test;

import java.util.Arrays;
import java.util.TreeSet;

public class NixSQLiteConnectorTest extends AgentTest {

	private static TreeSet<String> tables(SQLiteDatabase db) {
		TreeSet<String> tables = new TreeSet<String>();
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?", new String[] { "table", "%sequence" });
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		return tables;
	}

	@Test
	public void freshInstallAndUpgradeCreateEveryTable() {
		SQLiteDatabase installed = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
		TreeSet<String> fresh = tables(installed);
		installed.close();

		SQLiteDatabase old = SQLiteDatabase.create(null);
		NixSQLiteConnector.getSqlConnector().onUpgrade(old, 0, 21);
		TreeSet<String> upgraded = tables(old);
		old.close();

		assertTrue(fresh.toString(), fresh.containsAll(Arrays.asList("JOBS", "specialnixjob", "inbox", "incompletejob", "connectivitylogs",
				"remoteupload", "cloudfiles", "DeviceDataUsage", "AppsDataUsage", "TotalDataUsage", "appstore", "delayjob", "efsstask",
				"compliance", "blockchildwindow", "harmfulapps", "harmfulurls", "vr_app")));
		assertEquals(fresh, upgraded);
	}
}
