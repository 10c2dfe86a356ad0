/*
 * Creates and migrates the app's SQLite database through SQLiteOpenHelper, at schema version 21. A
 * fresh install goes through onCreate, which runs the versionNtables steps in ascending order. An
 * existing database goes through onUpgrade, which starts at the stored version and falls through
 * every later step. Some steps write SQL directly; others hand the database to helper classes that
 * own their tables. getSqlConnector picks a Context and builds a new helper, and the static block
 * registers the Context constructor with SharerImplPartial when the class loads.
 */
package com.zenvetra.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallaren.common.cloud.SureCloudAccess;
import com.zallaren.remote42.impl.SharerImplPartial;
import com.zenvetra.Enumerators;
import com.zenvetra.NixApplication;
import com.zenvetra.Settings;
import com.zenvetra.blockchildwindow.BlockChildWindowsDataBaseHelper;
import com.zenvetra.compliancejob.ComplianceDatabase;
import com.zenvetra.datausagemonitor.AppsDataUsageTable;
import com.zenvetra.datausagemonitor.DeviceDataUsageTable;
import com.zenvetra.datausagemonitor.TotalDataUsageTable;
import com.zenvetra.efss.database.EFSSDatabase;
import com.zenvetra.enterpriseppstore.database.AppStoreProfileDatabase;
import com.zenvetra.mailbox.InboxDatabaseConstants;
import com.zenvetra.sureprotect.MalwareDB.MalwareDatabase;
import com.zenvetra.utils.Logger;
import com.zenvetra.vr.database.VRAppTable;

public class NixSQLiteConnector extends SQLiteOpenHelper{

	/**
	 * Name of the table for partly received jobs, created by version6tables.
	 */
	public static final String 	INCOMPLETE_JOB 				= "incompletejob"; 
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
	 * the stored value when it is lower. A new schema step must be called in onCreate and also get
	 * its own case in onUpgrade.
	 */
	private static final int 	DATABASE_VERSION 			= 21; 
	/**
	 * Holds the same literal that version2tables and version3tables use locally for the special
	 * jobs table.
	 */
	public static final String 	JOBS_SPECIAL 				= "specialnixjob";
	public static final String 	RS_UPLOAD 					= "remoteupload";

	public static final String CONNECTIVITY_LOGS = "connectivitylogs";
	
	
	/**
	 * A null context falls back to Settings.cntxt. The database file is named after the JOBS enum
	 * string, which is also the jobs table name.
	 */
	public NixSQLiteConnector(Context context) {
		super(
				context == null ? Settings.cntxt : context,
				/*
				 * this is the name of the database.
				 */
				Enumerators.TABLE.JOBS.toString(), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		// Steps 2 to 10 and step 20 catch their own SQLException, so one of them failing does not
		// stop the rest. A SQLException from a later step lands in this catch and skips every step
		// after it.
		try {
			version2tables(_db);
			version3tables(_db);
			version5tables(_db);
			version6tables(_db);
			version7tables(_db);
			version8tables(_db);
			version9tables(_db);
			version10tables(_db);
			version11tables(_db);
			version12tables(_db);
			version13tables(_db);
			version14tables(_db);
			version15tables(_db);
			version16tables(_db);
			version17tables(_db);
			version19tables(_db);
			version20tables(_db);
			version21tables(_db);
		} catch (SQLException sqle) {
			Logger.logError(sqle);
		}
	}

	/**
	 * Drops and recreates the jobs table, so any existing jobs are lost. It is reached only
	 * through version2tables.
	 */
	private final void version1tables(SQLiteDatabase _db){
		try {

			String 	OTA_JOBS = Enumerators.TABLE.JOBS.toString();

			_db.execSQL("drop table if exists " + OTA_JOBS + " ; ");
			_db.execSQL("create table " + OTA_JOBS + " (_id integer primary key autoincrement, "
					+ "jobname text, joburl text, jobdata blob, param1 text, param2 text, param3 text, param4 text, param5 text, paramxml blob ); ");
		} catch (SQLException sqle) {
			Logger.logError(sqle);
		}
	}

	/**
	 * The special jobs table is created without a drop first. If it already exists, the CREATE
	 * fails, and the error is caught and logged here.
	 */
	private final void version2tables(SQLiteDatabase _db){
		Logger.logEnteringOld();
		try {
			version1tables(_db);
			String 	SPECIAL_JOBS = "specialnixjob";
			_db.execSQL("CREATE TABLE "+SPECIAL_JOBS+" (_id integer primary key autoincrement, "
					+ "jobname text, joburl text, jobdata blob, param1 text, param2 text, param3 text, param4 text, param5 text, paramxml blob ); ");
		} catch (SQLException sqle) {
			Logger.logError(sqle);
		}
		Logger.logExitingOld();
	}

	/**
	 * Drops and recreates specialnixjob with jobdata as text instead of blob, discarding its rows.
	 */
	private final void version3tables(SQLiteDatabase _db){
		Logger.logEnteringOld();
		try {
			String 	SPECIAL_JOBS = "specialnixjob";
			_db.execSQL("drop table if exists "+SPECIAL_JOBS+" ; ");
			_db.execSQL("CREATE TABLE "+SPECIAL_JOBS+" (_id integer primary key autoincrement, jobname text, joburl text, jobdata text, param1 text, param2 text, param3 text, param4 text, param5 text, paramxml blob ); ");
		} catch (SQLException sqle) {
			Logger.logError(sqle);
		}
		Logger.logExitingOld();
	}

	/**
	 * Repeats version3tables. An upgrade from version 2 or lower therefore recreates the special
	 * jobs table twice.
	 */
	private final void version4tables(SQLiteDatabase _db){
		Logger.logEnteringOld();
		try {
			version3tables(_db);
		} catch (SQLException sqle){
			Logger.logError(sqle);
		} 
		Logger.logExitingOld();
	}

	/**
	 * Drops any existing inbox table and recreates it. version20tables later replaces it again
	 * with a wider schema.
	 */
	private final void version5tables(SQLiteDatabase _db){
		Logger.logEnteringOld();
		try {
			_db.execSQL("drop table if exists "+InboxDatabaseConstants.INBOX_TABLENAME+" ; ");
			_db.execSQL("CREATE TABLE "+InboxDatabaseConstants.INBOX_TABLENAME+" (_id integer primary key autoincrement, messageType text not null ," +
					"body text not null, subject text not null, notificationRequest integer not null default 0 , sendToreceivedBy text not null,readStatus text not null," +
					"time1  text, time2 text); ");
		} catch (SQLException sqle) {
			Logger.logError(sqle);
		}
		Logger.logExitingOld();
	}

	private final void version6tables(SQLiteDatabase _db){
		Logger.logEnteringOld();
		try {
			_db.execSQL("drop table if exists "+INCOMPLETE_JOB+" ; ");
			// The primary key combines jobid and jobqueueid, so one job id can appear once per
			// queue. jobsize is -1 when no size is inserted.
			_db.execSQL("CREATE TABLE "+INCOMPLETE_JOB+" ( "
					+ " jobid text not null, "
					+ " jobqueueid text not null, "
					+ "jobxmldata text not null , "
					+ "jobsize integer default -1 , "
					+ "PRIMARY KEY (jobid, jobqueueid));");
		} catch (SQLException sqle) {
			Logger.logError(sqle);
		}
		Logger.logExitingOld();
	}

	private final void version7tables(SQLiteDatabase _db){
		Logger.logEnteringOld();
		try {
			_db.execSQL("drop table if exists "+CONNECTIVITY_LOGS+" ; ");
			_db.execSQL("CREATE TABLE "+CONNECTIVITY_LOGS+" (_id integer primary key autoincrement, action integer not null ,time  text, status integer not null);");
		} catch (SQLException sqle) {
			Logger.logError(sqle);
		}
		Logger.logExitingOld();
	}

	private final void version8tables(SQLiteDatabase _db){
		Logger.logEnteringOld();
		try {
			_db.execSQL("drop table if exists "+RS_UPLOAD+" ; ");
			// fullpath is UNIQUE, so inserting the same path twice fails with a constraint error.
			_db.execSQL("CREATE TABLE "+RS_UPLOAD + " (_id integer primary key autoincrement, " +
					"fullpath text not null UNIQUE,size INTEGER not null, pclmt INTEGER not null, devlmt INTEGER not null);");
		} catch (SQLException sqle) {
			Logger.logError(sqle);
		}
		Logger.logExitingOld();
	}

	/**
	 * The cloud tables are defined inside SureCloudAccess.initCloudDB, not in this class.
	 */
	private final void version9tables(SQLiteDatabase _db){
		try{
			SureCloudAccess.initCloudDB(_db);
		}catch (SQLException sqle) {
			Logger.logError(sqle);
		}
	}

	private final void version10tables(SQLiteDatabase _db){
		try{
			DeviceDataUsageTable.createDeviceDataUsageTable(_db);
			AppsDataUsageTable.createAppsDataUsageTable(_db);
			TotalDataUsageTable.createDataUsageSinceBootUpTable(_db);
		}catch (SQLException sqle) {
			Logger.logError(sqle);
		}
	}

	/**
	 * This step is empty, so an upgrade from version 17 makes no schema change for it.
	 */
	private final void version18tables(SQLiteDatabase _db){
	}

	/**
	 * Steps from here on have no try of their own. A SQLException propagates to onCreate's catch
	 * or, during onUpgrade, out of onUpgrade.
	 */
	private final void version11tables(SQLiteDatabase _db){
		AppStoreProfileDatabase.createAppStoreTable(_db);
	}

	private final void version12tables(SQLiteDatabase _db){
		DelayJobDatabaseHelper.createDelayJobTable(_db);
	}

	private final void version13tables(SQLiteDatabase _db){
		EFSSDatabase.createEFSSTables(_db);
		AppStoreProfileDatabase.alterTableAddAppTypeColumn(_db);
	}

	private final void version14tables(SQLiteDatabase _db){
		ComplianceDatabase.createComplianceTable(_db);
		EFSSDatabase.renameTableAndAddTaskTypeColumn(_db);
	}

	private final void version15tables(SQLiteDatabase _db){
		DeviceDataUsageTable.alterAddIsDataRoamingColumn(_db);
	}

	/**
	 * Create table for Block Child Window 
	 * @param _db
	 */
	private final void version16tables(SQLiteDatabase _db){
		BlockChildWindowsDataBaseHelper.createTable(_db);
	}

	/**
	 * Makes no schema change. It only clears a Settings flag when the database is created or
	 * upgraded past version 16.
	 */
	private final void version17tables(SQLiteDatabase _db){
		Settings.isUpdatedDeviceBrandAndManufacturer(false);
	}

	private final void version19tables(SQLiteDatabase _db){
		MalwareDatabase.createHarmfulAppsTable(_db);
		MalwareDatabase.createHarmfulURLTable(_db);
	}
	private final void version20tables(SQLiteDatabase _db){
		Logger.logEnteringOld();
		try {
			// New fields added for Rich Message - Body and Html
			_db.execSQL("drop table if exists "+InboxDatabaseConstants.INBOX_TABLENAME+" ; ");
			_db.execSQL("CREATE TABLE "+InboxDatabaseConstants.INBOX_TABLENAME+" (_id integer primary key autoincrement, messageType text not null ," +
					"body text not null, subject text not null, notificationRequest integer not null default 0 , sendToreceivedBy text not null,readStatus text not null," +
					"time1  text, time2 text, richTextBody text, richTextHtml text); ");
		} catch (SQLException sqle) {
			Logger.logError(sqle);
		}
		Logger.logExitingOld();
	}

	private final void version21tables(SQLiteDatabase _db){
		VRAppTable.createVRAppDatabase(_db);
	}

	/**
	 * Each versionNUpdate wrapper only delegates to the matching versionNtables method.
	 */
	private final void version2Update(SQLiteDatabase _db){
		version2tables(_db);
	}

	private final void version3Update(SQLiteDatabase _db){
		version3tables(_db); 
	}

	private final void version4Update(SQLiteDatabase _db){
		version4tables(_db); 
	}

	private final void version5Update(SQLiteDatabase _db){
		version5tables(_db); 
	}

	private final void version6Update(SQLiteDatabase _db){
		version6tables(_db); 
	}
	/*
	 * used for checking connectiviy logs
	 */
	private final void version7Update(SQLiteDatabase _db){
		version7tables(_db); 
	}

	/*
	 * used for RS Upload
	 */
	private final void version8Update(SQLiteDatabase _db){
		version8tables(_db); 
	}


	private final void version9Update(SQLiteDatabase _db){
		version9tables(_db);
	}

	private final void version10Update(SQLiteDatabase _db){
		version10tables(_db);
	}

	private final void version11Update(SQLiteDatabase db){
		version11tables(db);
	}

	private final void version12Update(SQLiteDatabase db){
		version12tables(db);
	}

	private final void version13Update(SQLiteDatabase db){
		version13tables(db);
	}

	private final void version14Update(SQLiteDatabase db){
		version14tables(db);
	}

	private final void version15Update(SQLiteDatabase db){
		version15tables(db);
	}

	private final void version16Update(SQLiteDatabase db){
		version16tables(db);
	}

	private final void version17Update(SQLiteDatabase db){
		version17tables(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
		Logger.logEnteringOld();

		/*switch enter with the oldVersion of the database and not the newer we have to upgrade to*/
		switch (oldVersion) {
		case 0:
		case 1:
			version2Update(_db);
		case 2: 
			version3Update(_db);
		case 3:
			version4Update(_db);
		case 4:
			version5Update(_db);
		case 5:
			version6Update(_db);
		case 6:
			version7Update(_db);
		case 7:
			version8Update(_db);
		case 8:
			version9Update(_db);
		case 9:
			version10Update(_db);
		case 10:
			version11Update(_db);
		case 11:
			version12Update(_db);
		case 12:
			version13Update(_db);
		case 13:
			version14Update(_db);
		case 14:
			version15Update(_db);
		case 15:
			version16Update(_db);
		case 16:
			version17Update(_db);
		case 17:
			version18Update(_db);
		case 18:
			version19Update(_db);
		case 19:
			version20Update(_db);
		case 20:
			version21Update(_db);
			// Reached on its own only when oldVersion is 21 or higher, leaving the schema
			// untouched.
			default:
				break;
		}
		Logger.logExitingOld();
	}
	private final void version18Update(SQLiteDatabase _db){
		version18tables(_db);
	}

	private final void version19Update(SQLiteDatabase _db){
		version19tables(_db);
	}
	private final void version20Update(SQLiteDatabase db){
		version20tables(db);
	}
    private final void version21Update(SQLiteDatabase db){
        version21tables(db);
    }

	/**
	 * Prefers the application context and falls back to Settings.cntxt. It returns null when
	 * neither is set, so callers must check. Each call builds a new helper instance.
	 */
	public static NixSQLiteConnector getSqlConnector(){
		if(NixApplication.getAppContext() != null)
			return new NixSQLiteConnector(NixApplication.getAppContext());
		else if(Settings.cntxt != null)
			return new NixSQLiteConnector(Settings.cntxt);
		return null;
	}

	/**
	 * Accepts null or already-closed databases. Any Throwable thrown while closing is logged and
	 * swallowed.
	 */
	public static void closeSQLiteDatabase(SQLiteDatabase sqLiteDatabase){
		try {
			if(sqLiteDatabase != null && sqLiteDatabase.isOpen())
				sqLiteDatabase.close();
		} catch (Throwable e) {
			Logger.logError(e);
		}
	}
	
	/**
	 * Runs once when the class loads. It gives SharerImplPartial the Context constructor so that
	 * class can build this helper reflectively. If the lookup fails, the error is only logged.
	 */
	static
	{
		try {
			SharerImplPartial.setConnectorConstructor(NixSQLiteConnector.class.getConstructor(Context.class));
		} catch (Throwable e) {
			Logger.logError(e);
		}
	}
}
