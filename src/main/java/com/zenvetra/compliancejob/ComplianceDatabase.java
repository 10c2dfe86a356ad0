package com.zenvetra.compliancejob;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zallaren.common.tool.Util;
import com.zenvetra.compliancejob.models.ComplianceModel;

/**
 * The actions of the compliance rules. A row's due time is 0 while its rule holds; when the rule
 * is found broken it becomes the time the action is due, and its status 1 once it ran.
 */
public class ComplianceDatabase {

	public static final String TABLE = "compliance";

	public static void createComplianceTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id integer primary key autoincrement, rule text, type text, "
				+ "actionstate text, action text, delay integer, duetime integer default 0, status integer default 0)");
	}

	/**
	 * Stores the action, replacing the one of the same rule and type.
	 */
	public static void addRulesToTable(ComplianceModel model, SQLiteDatabase db) {
		try {
			db.delete(TABLE, "rule = ? AND type = ?", new String[] { model.getRuleName(), model.getActionState() });
			ContentValues values = new ContentValues();
			values.put("rule", model.getRuleName());
			values.put("type", model.getActionState());
			values.put("actionstate", model.getActionState());
			values.put("action", model.getActionJson());
			values.put("delay", model.getDelay());
			db.insert(TABLE, null, values);
		} finally {
			Util.closeDb(db);
		}
	}

	/**
	 * The rule is broken: its actions not yet due become due after their delay.
	 */
	public static void updateDelayForRule(String rule, SQLiteDatabase db) {
		try {
			db.execSQL("UPDATE " + TABLE + " SET duetime = ? + delay WHERE rule = ? AND duetime = 0",
					new Object[] { System.currentTimeMillis(), rule });
		} finally {
			Util.closeDb(db);
		}
	}

	/**
	 * The rule holds again: its actions wait for the next break.
	 */
	public static void updateModelActionStatus(String rule, int status, SQLiteDatabase db) {
		try {
			ContentValues values = new ContentValues();
			values.put("status", status);
			values.put("duetime", 0);
			db.update(TABLE, values, "rule = ?", new String[] { rule });
		} finally {
			Util.closeDb(db);
		}
	}
}
