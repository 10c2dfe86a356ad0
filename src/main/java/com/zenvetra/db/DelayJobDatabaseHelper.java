package com.zenvetra.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Jobs whose run is put off to a later time.
 */
public class DelayJobDatabaseHelper {

	public static final String TABLE = "delayjob";

	public static void createDelayJobTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id integer primary key autoincrement, jobid text, jobxml text, runtime integer)");
	}
}
