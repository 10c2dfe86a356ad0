package com.zenvetra.efss.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The files of the enterprise file store and their transfers.
 */
public class EFSSDatabase {

	public static void createEFSSTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS efssfiles (_id integer primary key autoincrement, fileid text, name text, path text, "
				+ "size integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS efssdownload (_id integer primary key autoincrement, fileid text, status text)");
	}

	public static void renameTableAndAddTaskTypeColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE efssdownload RENAME TO efsstask");
		db.execSQL("ALTER TABLE efsstask ADD COLUMN tasktype text");
	}
}
