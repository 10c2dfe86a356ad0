package com.zenvetra.vr.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallaren.common.tool.Util;
import com.zenvetra.db.NixSQLiteConnector;
import com.zenvetra.utils.Logger;

import java.util.ArrayList;

/**
 * The apps allowed in the VR home screen (table vr_app).
 */
public class VRAppTable {

	private static final String TABLE = "vr_app";
	private static final String COL_LABEL = "label";
	private static final String COL_PACKAGE = "packagename";

	public static void createVRAppDatabase(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id integer primary key autoincrement, " + COL_LABEL + " text, " + COL_PACKAGE
				+ " text)");
	}

	public static void deleteAllRowsFromTable(SQLiteDatabase db) {
		db.delete(TABLE, null, null);
	}

	public static ContentValues setContentValues(VrAppInfo appInfo) {
		ContentValues values = new ContentValues(2);
		values.put(COL_LABEL, appInfo.getLabel());
		values.put(COL_PACKAGE, appInfo.getPackageName());
		return values;
	}

	public static ArrayList<VrAppInfo> getAllowedApps() {
		ArrayList<VrAppInfo> apps = new ArrayList<VrAppInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = NixSQLiteConnector.getSqlConnector().getReadableDatabase();
			cursor = db.query(TABLE, new String[] { COL_LABEL, COL_PACKAGE }, null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				apps.add(new VrAppInfo(cursor.getString(0), cursor.getString(1)));
			}
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			Util.closeCursor(cursor);
			Util.closeDb(db);
		}
		return apps;
	}
}
