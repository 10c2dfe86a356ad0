package com.zallaren.common.cloud;

import android.database.sqlite.SQLiteDatabase;

/**
 * Files kept in the cloud store.
 */
public class SureCloudAccess {

	public static void initCloudDB(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS cloudfiles (_id integer primary key autoincrement, path text, remoteid text, modified integer)");
	}
}
