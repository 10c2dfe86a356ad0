/*
 * Keeps a log of user logins and logouts in its own table and reports each event as custom fields
 * through Util. addData inserts a row with the user name and login time and keeps the new row id
 * in the static lastAddedID. updateData later writes the logout time and type onto that row, or
 * onto the row with the highest _id when no id is held. Reads return rows as
 * MultiUserAnalyticsData or just the newest logout type. Times are stored as text in one pattern,
 * so the two formatDate overloads must stay in step with what was written.
 */
package com.zallaren.common.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;
import com.zallaren.common.ui.ImportExportSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MultiUserAnalytics {
	private static final String TABLE_ANALYTICS = "multiuseranalytics";
	/**
	 * The 12-hour clock with an AM/PM marker is used for writing and parsing alike. Stored rows
	 * parse back only while this pattern is unchanged.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy h:mm:ss aaa");
	
	/**
	 * Shared by addData and updateData so that a logout lands on the row of the latest login. It
	 * is -1 until a login is added, and SQLiteDatabase.insert also returns -1 on failure.
	 */
	private static long lastAddedID = -1;
	/**
	 * Initialize this class by creating tables required
	 * @param db
	 */
	public final static void initMultiUserAnalyticsDB(SQLiteDatabase db) {
		Logger.logEntering();
			try {
			// There is no IF NOT EXISTS, so a second call raises SQLException. That error is only
			// logged and the existing table is left as it is.
			db.execSQL("CREATE TABLE " + TABLE_ANALYTICS
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, login TEXT, logout TEXT,logouttype TEXT); ");
		} catch (SQLException e) {
			Logger.logError(e);
		}
		Logger.logExiting();
	} 
	
	
	/**
	 * Add a login record in the database and report it to Nix
	 * @return always -1
	 */
	public final static synchronized long addData(SQLiteDatabase db,String userName) {
		String currentSystemDate = getSystemDate();
		ContentValues cv = new ContentValues();
		cv.put("username", userName);
		cv.put("login", currentSystemDate);
		

		// The logout columns stay NULL until updateData fills them in.
		lastAddedID = db.insert(TABLE_ANALYTICS, null, cv);
		Util.communicateNixForMultiUserCustomField(ImportExportSettings.pref.context, "User Name", userName);
		Util.communicateNixForMultiUserCustomField(ImportExportSettings.pref.context, "Login at", currentSystemDate);
		// Logout fields are reset to N/A at each login, so a stale logout from the previous user
		// is not shown with the new login.
		Util.communicateNixForMultiUserCustomField(ImportExportSettings.pref.context, "Logout at", "N/A");
		Util.communicateNixForMultiUserCustomField(ImportExportSettings.pref.context, "Logout Type", "N/A");
		return -1;
	}
	
	/**
	 * Update Analytics Information
	 * @param db
	 */
	public final static int updateData(SQLiteDatabase db,String logoutType) {
		Logger.logEntering();
		try {
			String currentSystemDate = getSystemDate();
			ContentValues cv = new ContentValues();
			cv.put("logout", currentSystemDate);
			cv.put("logouttype", logoutType);
			// The logout is reported even when no row ends up updated.
			Util.communicateNixForMultiUserCustomField(ImportExportSettings.pref.context, "Logout at", currentSystemDate);
			Util.communicateNixForMultiUserCustomField(ImportExportSettings.pref.context, "Logout Type", logoutType);
			
			// lastAddedID is static and lives only as long as the process. When it is lost, the
			// newest row by _id is taken as the open session. The return value is the number of
			// rows updated.
			if (lastAddedID != -1) {
				return db.update(TABLE_ANALYTICS, cv, "_id=?", new String[]{String.valueOf(lastAddedID)});		
			}else{
				int lastRowAddedPosition = getIdOfLastRowAdded(db);
				if(lastRowAddedPosition != -1){
					return db.update(TABLE_ANALYTICS, cv, "_id=?", new String[]{String.valueOf(lastRowAddedPosition)});
				}
			}
		
		} catch (Exception e) {
			Logger.logError(e);
		}
		Logger.logExiting();
		return 0;
	}
	
	/**
	 * 
	 * @param db
	 * @return list of all rows present
	 */
	public final static List<MultiUserAnalyticsData> getRowDataPresent(SQLiteDatabase db){
		Logger.logEntering();
		List<MultiUserAnalyticsData> data  = new ArrayList<MultiUserAnalyticsData>();
		try{	
			// Rows come back in _id order, which is the order of insertion.
			Cursor c = db.query(TABLE_ANALYTICS, new String[]{"_id", "username", "login","logout","logouttype" }, null, null, null, null, "_id");
			int count=0;
			while (c.moveToNext()) {
				count ++;
				MultiUserAnalyticsData analyticsData = new MultiUserAnalyticsData(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
				data.add(analyticsData);
			}
			c.close();
			// The database handle passed in is closed here, so the caller cannot use it again.
			db.close();
			Logger.logInfo("Total Multi User Analytics Record Found : " + count);
		}catch(Exception e){
			Logger.logInfo("Exception inside getRowDataPresent() method:"+e);
		}
		Logger.logExiting();
		return data;
	}
	
	/**
	 * 
	 * @param db
	 * @return last row logout type if present else empty string
	 */
	
	public final static String getLogoutTypeValue(SQLiteDatabase db){
		Logger.logEntering();
		String logOutType = "";
		try{	
			Cursor c = db.query(TABLE_ANALYTICS, new String[]{"_id", "username", "login","logout","logouttype" }, null, null, null, null, "_id");
			// On an empty table moveToLast fails and reading the column throws. The catch then
			// leaves the result as the empty string.
			c.moveToLast();
			logOutType = c.isNull(4) ? "" : c.getString(4);
			c.close();
			// This also closes the caller's database handle.
			db.close();
		}catch(Exception e){
			Logger.logInfo("Exception inside getLastRowDataPresent() method:"+e);
		}
		Logger.logExiting();
		return logOutType;
	}
	
	
	/**
	 * 
	 * @param db
	 * @return ID of database of last row added, -1 on failure
	 */
	
	public final static int getIdOfLastRowAdded(SQLiteDatabase db){
		Logger.logEntering();
		int primaryKeyIdOfLastRow = -1;
		try{	
			Cursor c = db.query(TABLE_ANALYTICS, new String[]{"_id", "username", "login","logout","logouttype" }, null, null, null, null, "_id");
			// An empty table makes getInt throw, so the method returns -1. Unlike the readers
			// above, it leaves the database open, since updateData goes on to use it.
			c.moveToLast();
			primaryKeyIdOfLastRow = c.getInt(0);
			c.close();
		
			return primaryKeyIdOfLastRow;
		}catch(Exception e){
			Logger.logInfo("Exception inside getLastRowDataPresent() method:"+e);
		}
		Logger.logExiting();
		return -1;
	}
	
	/**
	 * Current system date, formatted
	 * @return
	 */
	private static final String getSystemDate() {
		return formatDate(new Date());
	}
	
	/**
	 * Format date 
	 * @param start
	 * @return
	 */
	public final static String formatDate(Date start) {
		if (start != null) {
			return format.format(start);
		}
		return "";
	}
	
	/**
	 * Format date
	 * @param dateString
	 * @return
	 */
	public final static Date formatDate(String dateString) {
		try {
			// Null or empty text gives null with no parse attempt. Text that does not fit the
			// pattern is logged and also gives null.
			if (!Util.isNullOrEmpty(dateString)) {
				return format.parse(dateString);
			}
		} catch (ParseException e) {
			Logger.logError(e);
		}
		return null;
	}
	
	/**
	 * Returns Count of Analytics Data Row in Database
	 * @param db
	 * @return
	 */
	public final static int getCountAnalyticsRows(SQLiteDatabase db) {
		int count = 0;
		try {
			String countQuery = "SELECT * FROM " + TABLE_ANALYTICS;
	        // Every row is selected and the cursor's size is taken as the count.
	        Cursor cursor = db.rawQuery(countQuery, null);
	      
	        count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
            Logger.logError(e);
		}
		return count;
	}
	
	/**
	 * Clean Up analytics DB
	 * @return
	 */
	public final static int clearAllAnalyticsData(SQLiteDatabase db) {
		Logger.logEntering();
		try {
			// With no where clause, every row is deleted. The return value is the number of rows
			// removed.
			return db.delete(TABLE_ANALYTICS, null, null);
		} catch (Exception e) {
			Logger.logError(e);
		} 
		
		Logger.logExiting();
		return 0;
	}

}
