/*
 * Keeps one row per uid holding the received and sent counter totals since boot along with the
 * boot time, so the next reading can compute a delta against them. The app variant of
 * insertOrUpdateValues updates when a previous boot time is known and inserts otherwise, while the
 * device variant lets the caller choose with a flag. getLastDeviceDataUsageInfo reads a row back,
 * with defaults when none exists. createDataUsageSinceBootUpTable defines the schema, whose unique
 * uid column both lookups rely on.
 */
package com.zenvetra.datausagemonitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;
import com.zenvetra.db.NixSQLiteConnector;

public class TotalDataUsageTable {
	
	public static final String TABLE_NAME = "TotalDataUsage";
	public static final String COL_ID = "id", COL_UID = "uid", COL_REC_BYTES_SINCE_BOOTUP = "rx_bytes_since_bootup",
			COL_SENT_BYTES_SINCE_BOOTUP = "tx_bytes_since_bootup", COL_BOOTUP_TIME = "bootuptime";
	
	/**
	 * Only builds a DataUsage from the uid and package name; no query is made here.
	 */
	protected static DataUsage getLastAppDataUsageInfo(int appUid, String packageName){
		return new DataUsage(appUid, packageName);
	}
	
	protected static boolean insertOrUpdateValues(DataUsage appDataUsage){
		boolean isSuccess = false;
		NixSQLiteConnector sqlConnector;
		SQLiteDatabase mDatabase = null;
		long val = -1;
		try{
			sqlConnector = NixSQLiteConnector.getSqlConnector();
			if(sqlConnector == null)
				return false;
			mDatabase = sqlConnector.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(TotalDataUsageTable.COL_REC_BYTES_SINCE_BOOTUP, appDataUsage.totalReceivedBytes);
			values.put(TotalDataUsageTable.COL_SENT_BYTES_SINCE_BOOTUP, appDataUsage.totalSentBytes);
			values.put(TotalDataUsageTable.COL_BOOTUP_TIME, appDataUsage.bootupTime);
			
			// A previous boot time of DEFAULT_ID (-1) means no stored row, so the row is inserted
			// with its uid; otherwise the row for that uid is updated.
			if(appDataUsage.previousBootupTime != DataUsageUtil.DEFAULT_ID){
		        val = mDatabase.update(TotalDataUsageTable.TABLE_NAME, 
		        		values, TotalDataUsageTable.COL_UID + "=?", new String[]{Long.toString(appDataUsage.uid)});
			}else{
		        values.put(TotalDataUsageTable.COL_UID, appDataUsage.uid);
				val = mDatabase.insert(TABLE_NAME,null,values);
			}
		}catch (Throwable e) {Logger.logError(e);
		}finally{Util.closeDb(mDatabase);}
		
		// val is the updated-row count or the inserted row id; an update that matches no row gives
		// 0 and a failed insert gives -1, so both report false.
		if(val > 0){
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	protected static boolean insertOrUpdateValues(DeviceDataUsage deviceDataUsage,long deviceUid,boolean isForDevice){
		boolean isSuccess = false;
		NixSQLiteConnector sqlConnector;
		SQLiteDatabase mDatabase = null;
		long val = -1;
		try{
			sqlConnector = NixSQLiteConnector.getSqlConnector();
			if(sqlConnector == null)
				return false;
			mDatabase = sqlConnector.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(TotalDataUsageTable.COL_REC_BYTES_SINCE_BOOTUP, deviceDataUsage.totalReceivedBytes);
			values.put(TotalDataUsageTable.COL_SENT_BYTES_SINCE_BOOTUP, deviceDataUsage.totalSentBytes);
			values.put(TotalDataUsageTable.COL_BOOTUP_TIME, deviceDataUsage.bootupTime);
			// The flag alone decides: updating a uid with no row affects 0 rows, and inserting an
			// existing uid breaks the UNIQUE constraint, so both return false.
			if(isForDevice){
		        val = mDatabase.update(TotalDataUsageTable.TABLE_NAME, 
		        		values, TotalDataUsageTable.COL_UID + "=?", new String[]{Long.toString(deviceUid)});
			}else{
		        values.put(TotalDataUsageTable.COL_UID, deviceUid);
				val = mDatabase.insert(TABLE_NAME,null,values);
			}
		}catch (Exception e) {Logger.logError(e);
		}finally{Util.closeDb(mDatabase);}
		
		if(val > 0){
			isSuccess = true;
		}
		
		return isSuccess;
	}
	
	public static DeviceDataUsage getLastDeviceDataUsageInfo(long appUid){
		NixSQLiteConnector sqlConnector;
		// These defaults (boot time -1, totals 0) are returned when no row exists, the connector
		// is null or the read fails, so the DeviceDataUsage constructor treats them as no earlier
		// record.
		DeviceDataUsage deviceDataUsage = new DeviceDataUsage();
		Cursor c = null;
		SQLiteDatabase mDatabase = null;
		try{
			sqlConnector = NixSQLiteConnector.getSqlConnector();
			if(sqlConnector == null)
				return deviceDataUsage;
			mDatabase = sqlConnector.getReadableDatabase();
			c = mDatabase.query(TABLE_NAME,
					new String[]{COL_REC_BYTES_SINCE_BOOTUP,COL_SENT_BYTES_SINCE_BOOTUP,COL_BOOTUP_TIME}
					, COL_UID + " = ?", new String[]{Long.toString(appUid)}, null, null, null);
			// Only the first row is read; the unique uid allows at most one.
			if(c != null && c.moveToFirst())
			{
				deviceDataUsage.totalReceivedBytes = c.getLong(c.getColumnIndex(TotalDataUsageTable.COL_REC_BYTES_SINCE_BOOTUP));
				deviceDataUsage.totalSentBytes = c.getLong(c.getColumnIndex(TotalDataUsageTable.COL_SENT_BYTES_SINCE_BOOTUP));
				deviceDataUsage.bootupTime = c.getLong(c.getColumnIndex(TotalDataUsageTable.COL_BOOTUP_TIME));
			}
		}catch (Throwable e) {Logger.logError(e);
		}finally{
			Util.closeCursor(c);
			Util.closeDb(mDatabase);
		}
		return deviceDataUsage;
	}
	
	/**
	 * Creates DataUsageSinceBootUp table which 
	 * contains Data Usage since Latest bootup
	 * @param db
	 */
	public static void createDataUsageSinceBootUpTable(SQLiteDatabase db)
	{
		Logger.logEntering();
		try 
		{
			StringBuilder string = new StringBuilder();
			string.append("CREATE TABLE ");
			string.append(TABLE_NAME + " ( ");
			string.append(COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
			// UNIQUE keeps one row per uid, so updates by uid touch at most one row.
			string.append(COL_UID + " INTEGER  NOT NULL UNIQUE ,");
			string.append(COL_REC_BYTES_SINCE_BOOTUP + " INTEGER NOT NULL DEFAULT 0,");
			string.append(COL_SENT_BYTES_SINCE_BOOTUP + " INTEGER NOT NULL DEFAULT 0,");
			string.append(COL_BOOTUP_TIME + " INTEGER);");
			db.execSQL(string.toString());
		}
		catch (SQLException e) 
		{
			// A failed create, such as when the table already exists, is only logged and not
			// rethrown.
			Logger.logError(e);
		}		
	    Logger.logExiting();
	}
	
	
}
