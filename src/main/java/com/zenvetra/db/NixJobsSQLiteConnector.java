package com.zenvetra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvetra.Enumerators;
import com.zenvetra.NixApplication;
import com.zenvetra.Settings;

/**
 * The queue of messages for the server (table JOBS_NEW), in a database file of its own.
 */
public class NixJobsSQLiteConnector extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = Enumerators.JOBSTABLE.JOBS_NEW.toString();

	public NixJobsSQLiteConnector(Context context) {
		super(context == null ? Settings.cntxt : context, TABLE, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id integer primary key autoincrement, jobname text, joburl text, jobdata text, "
				+ "param1 text, param2 text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Null when neither the application context nor Settings.cntxt is set.
	 */
	public static NixJobsSQLiteConnector getSqlConnector() {
		Context context = NixApplication.getAppContext() != null ? NixApplication.getAppContext() : Settings.cntxt;
		return context == null ? null : new NixJobsSQLiteConnector(context);
	}
}
