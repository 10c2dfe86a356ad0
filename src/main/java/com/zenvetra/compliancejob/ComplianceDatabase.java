package com.zenvetra.compliancejob;

import android.database.sqlite.SQLiteDatabase;

/**
 * The compliance rules and the actions of each.
 */
public class ComplianceDatabase {

	public static final String TABLE = "compliance";

	public static void createComplianceTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id integer primary key autoincrement, rule text, type text, delay integer, "
				+ "actionstatus text, data text)");
	}
}
