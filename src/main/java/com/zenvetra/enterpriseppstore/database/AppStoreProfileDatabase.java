package com.zenvetra.enterpriseppstore.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallaren.common.tool.Util;
import com.zenvetra.db.NixSQLiteConnector;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of the enterprise app store profile.
 */
public class AppStoreProfileDatabase {

	public static final String TABLE = "appstore";

	public static void createAppStoreTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id integer primary key autoincrement, packagename text, title text, "
				+ "url text, allowed integer default 0)");
	}

	public static void alterTableAddAppTypeColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN apptype text");
	}

	public static SQLiteDatabase getReadableDatabase() {
		return NixSQLiteConnector.getSqlConnector().getReadableDatabase();
	}

	public static SQLiteDatabase getWritableDatabase() {
		return NixSQLiteConnector.getSqlConnector().getWritableDatabase();
	}

	/**
	 * The store's apps that the profile does not mark as allowed; closes the database.
	 */
	public static List<String> getAllNOTAllowedAppStoreMobileAppsStringList(SQLiteDatabase db) {
		List<String> packages = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE, new String[] { "packagename" }, "allowed = ?", new String[] { "0" }, null, null, "_id");
			while (cursor.moveToNext()) {
				packages.add(cursor.getString(0));
			}
		} finally {
			Util.closeCursor(cursor);
			Util.closeDb(db);
		}
		return packages;
	}

	public static void deleteAppByPkgName(String packageName, SQLiteDatabase db) {
		try {
			db.delete(TABLE, "packagename = ?", new String[] { packageName });
		} finally {
			Util.closeDb(db);
		}
	}
}
