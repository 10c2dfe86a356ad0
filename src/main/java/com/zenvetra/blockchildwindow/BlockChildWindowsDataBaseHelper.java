package com.zenvetra.blockchildwindow;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The child windows that the watchdog closes.
 */
public class BlockChildWindowsDataBaseHelper {

	public static final String TABLE = "blockchildwindow";

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id integer primary key autoincrement, packagename text, classname text)");
	}

	public static int getCount(SQLiteDatabase db) {
		try {
			return (int) DatabaseUtils.queryNumEntries(db, TABLE);
		} finally {
			db.close();
		}
	}
}
