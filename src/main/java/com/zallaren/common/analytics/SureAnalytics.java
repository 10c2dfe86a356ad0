/*
 * Records usage sessions as rows with a name, info text, an optional shortcut name, and start and
 * end times, and exports them as CSV. The static lastAddedID and lastAddedInfo track the one open
 * row. A call to the text-info addData with different info ends that row through updateData(db)
 * and inserts the next, while the same info keeps it open. Rows are read back as AnalyticsData,
 * which parses times with this class's formatDate, so writing and parsing must share a pattern.
 * updatedAnalyticsDB adds the shortcutname column, and that column must exist before rows using it
 * are written or read.
 */
package com.zallaren.common.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SureAnalytics {

	private static final String TABLE_ANALYTICS = "analytics";

	/**
	 * Two-digit year and 24-hour time. The stored text parses back only with this same pattern.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");

	/**
	 * The _id of the row still waiting for its end time, or -1 when none is open.
	 */
	private static long lastAddedID = -1;
	/**
	 * Info of the open row. A new row is started only when incoming info differs from this,
	 * ignoring case.
	 */
	private static String lastAddedInfo = "";
	
	private static String productName = "SureLock";
	
	/**
	 * Returns Count of Analytics Data Row in Database
	 * @param db
	 * @return
	 */
	public final static int getCountAnalyticsRows(SQLiteDatabase db) {
		int count = 0;
		try {
			String countQuery = "SELECT * FROM " + TABLE_ANALYTICS;
	        Cursor cursor = db.rawQuery(countQuery, null);
	      
	        count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
            Logger.logError(e);
		}
		return count;
	}
	
	
	/**
	 * Initialize this class by creating tables required
	 * @param db
	 */
	public final static void initAnalyticsDB(SQLiteDatabase db) {
		Logger.logEntering();
			try {
			db.execSQL("CREATE TABLE " + TABLE_ANALYTICS
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, info TEXT, start TEXT, end TEXT); ");
		} catch (SQLException e) {
			Logger.logError(e);
		}
		Logger.logExiting();
	}
	
	public final static void updatedAnalyticsDB(SQLiteDatabase db) {
		Logger.logEntering();
			try {
				// Adds the shortcutname column that addData and getRowDataPresent use. On a table
				// that already has it, the SQLException is only logged.
				db.execSQL("ALTER TABLE  analytics"+ " ADD COLUMN shortcutname TEXT;");
		} catch (SQLException e) {
			Logger.logError(e);
		}
		Logger.logExiting();
	}
	

	/**
	 * Add Analytics In Database and returns the row id 
	 * @return currently added id 
	 */
	public final static long addData(SQLiteDatabase db,String name,String shortcutName,Date startDate) {		
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("shortcutname", shortcutName);
		cv.put("start", formatDate(startDate));
		// This overload leaves lastAddedInfo as it is and does not end the previously open row.
		lastAddedID = db.insert(TABLE_ANALYTICS, null, cv);
		return lastAddedID;
	}
	
	/**
	* Export Data to CSV and Clear Data Based on Flag
	* @param db
	* @param clearAfterExport Boolean
	*/
		public final static void exportAndClearData(SQLiteDatabase db,boolean clearAfterExport){
		Logger.logEntering();
		boolean isExported = false;
		try{
			// This shadows the static pattern. It is used only for the file name, which is built
			// from day, month, year and 12-hour time.
			final SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy_hhmmss");
			Calendar calender = Calendar.getInstance();
			String dest = productName + "_Analytics_"+format.format(calender.getTime())+".csv";
			File file = new File(Environment.getExternalStorageDirectory(),dest);
			
			Logger.logInfo("Exporting Analytics To File: " + productName + "_Analytics_"+format.format(calender.getTime())+".csv");
			// The file name is computed again for each log line, but from the same Calendar
			// instant, so the logs name the file actually written.
			Util.writeTextFile(file.getAbsolutePath(), getAnalyticsCSV(db));
			isExported = true;
			Logger.logInfo("Exporting Analytics To File: " + productName + "_Analytics_"+format.format(calender.getTime())+".csv Done!!!");
		}catch(Exception e){
			Logger.logError(e);
		}
		
		// Clearing runs only once the export succeeded.
		if(clearAfterExport && isExported) {
			clearAllAnalyticsData(db);
		}
		
		Logger.logExiting();
	}
		
		/**
		* Returns Analytics Data in the form of CSV String 
		* @param db
		*/
			public final static String getAnalyticsCSV(SQLiteDatabase db){
			Logger.logEntering();
			StringBuffer csvBuffer = new StringBuffer();
			
			try{

				csvBuffer.append("Application Name");
				csvBuffer.append(',');
				csvBuffer.append("Shortcut Name");
				csvBuffer.append(',');
				csvBuffer.append("Package Name");
				csvBuffer.append(',');
				csvBuffer.append("Started at");
				csvBuffer.append(',');
				csvBuffer.append("Application End Time");
				csvBuffer.append(',');
				csvBuffer.append("Total Time in Seconds");
				csvBuffer.append('\n');

				
				// Rows are read before any clearing happens, so the export holds everything stored
				// up to this call.
				List<AnalyticsData> data = getRowDataPresent(db);
				for (AnalyticsData analyticsData : data) {
					Date start = analyticsData.getStart();
					Date end = analyticsData.getEnd();
					
					csvBuffer.append(analyticsData.getName());
					csvBuffer.append(',');
					csvBuffer.append(analyticsData.getShortcutName());
					csvBuffer.append(',');
					csvBuffer.append(analyticsData.getInfo());
					csvBuffer.append(',');
					// Dates are written with Date.toString rather than the storage pattern. A
					// missing or unparsable time shows as Unknown, and its row's total is 0.
					csvBuffer.append(start==null?"Unknown":start.toString());
					csvBuffer.append(',');
					csvBuffer.append(end==null?"Unknown":end.toString());
					csvBuffer.append(',');
					csvBuffer.append(analyticsData.getTotalUpTimeInSeconds()+"");
					csvBuffer.append('\n');
				}
			}catch(Exception e){
				Logger.logError(e);
			} finally{
				Logger.logExiting();
			}
						
			return csvBuffer.toString();
		}
			

	public final static synchronized long addData(SQLiteDatabase db,String name,String info) {
		// The shortcut name is empty, so the insert leaves the shortcutname column unset.
		return addData(db, name, "",info);
	}

	/**
	 * Add Analytics In Database and returns the row id 
	 * @return currently added id 
	 */
	public final static synchronized long addData(SQLiteDatabase db,String name,String shortcutName,String lastAddedInfo) {
		Logger.logInfo("121");
		Logger.logEntering();
		try {
			Logger.logInfo("Data with  : name,sname,info : "+name+","+shortcutName+","+lastAddedInfo);
			// The parameter shadows the static field, hence the class-qualified name. For example,
			// info "a" followed by "A" counts as the same and returns the existing id.
			if(!SureAnalytics.lastAddedInfo.equalsIgnoreCase(lastAddedInfo)) {
				
				// close the previous entry before starting a new one
				updateData(db);
				
				// updateData(db) has just reset the static state, so it is set again here, before
				// the insert.
				SureAnalytics.lastAddedInfo = lastAddedInfo;
				ContentValues cv = new ContentValues();
				cv.put("name", name);
				cv.put("info", lastAddedInfo);
				cv.put("start", getSystemDate());
				
				// Blank shortcut names leave the column NULL rather than storing whitespace.
				if(!Util.isNullOrWhitespace(shortcutName)) {
					cv.put("shortcutname", shortcutName);
				}
				
				lastAddedID = db.insert(TABLE_ANALYTICS, null, cv);
				return lastAddedID;
			}
			// Repeated info keeps the open row and inserts nothing.
			return lastAddedID;
		} catch (Exception e) {
			Logger.logError(e);
		}
		Logger.logExiting();
		// After any failure no row is treated as open. The next call therefore starts fresh, and
		// -1 is returned.
		lastAddedID = -1;
		return lastAddedID;
	}

	
	/**
	 * Update Analytics Information  
	 * @param db
	 */
	public final static int updateData(SQLiteDatabase db, String info) {
		// Only ends the open row when the caller names the same info, ignoring case. The tracking
		// state is left in place, so a later addData with other info writes the end time again.
		if(lastAddedID != -1 && lastAddedInfo.equalsIgnoreCase(info)) {
			return updateData(db, lastAddedID, getSystemDate());	
		}
		return 0;
		
	}
	
	/**
	 * Update Analytics Information  
	 * @param db
	 */
	public final static int updateData(SQLiteDatabase db, long id) {
		return updateData(db, id, getSystemDate());
	}
	
	/**
	 * Update Analytics Information
	 * @param db
	 */
	public final static int updateData(SQLiteDatabase db) {
		try {
			// The finally block still runs after this early return, so the state is reset either
			// way.
			if (lastAddedID == -1) {
				return 0;
			}
			return updateData(db, lastAddedID, getSystemDate());
		} catch (Exception e) {
			Logger.logError(e);
		} finally{
			// Clearing both fields makes the next addData insert a new row even if its info
			// matches the one just ended.
			lastAddedID = -1;
			lastAddedInfo = "";
		}
		return 0;
	}

	public final static int updateData(SQLiteDatabase db, long id, Date date) {
		return updateData(db, id, formatDate(date));
	}
	/**
	 * Update Analytics Information
	 * @param db
	 */
	public final static int updateData(SQLiteDatabase db, long id,String endTime) {
		Logger.logEntering();
		try {
			ContentValues cv = new ContentValues();
			cv.put("end", endTime);
			// The return value is the number of rows changed, 0 when the id matches no row.
			return db.update(TABLE_ANALYTICS, cv, "_id=?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			Logger.logError(e);
		}
		Logger.logExiting();
		return 0;
	}
	
	/**
	 * Clean Up analytics DB
	 * @return
	 */
	public final static int clearAllAnalyticsData(SQLiteDatabase db) {
		Logger.logEntering();
		try {
			// With no where clause, every row is deleted. The open-row tracking is not reset by
			// this.
			return db.delete(TABLE_ANALYTICS, null, null);
		} catch (Exception e) {
			Logger.logError(e);
		} 
		
		Logger.logExiting();
		return 0;
	}
	
	public final static Date formatDate(String dateString) {
		try {
			if (!Util.isNullOrEmpty(dateString)) {
				// Null or empty text gives null with no parse attempt. A parse failure is logged
				// and also gives null.
				return format.parse(dateString);
			}
		} catch (ParseException e) {
			Logger.logError(e);
		}
		return null;
	}
	
	public final static String formatDate(Date date) {
		if (date != null) {
			return format.format(date);
		}
		return "";
	}

	private static final String getSystemDate() {
		return formatDate(new Date());
	}

	/**
	 * 
	 * @param db
	 * @return list of all rows present
	 */
	public final static List<AnalyticsData> getRowDataPresent(SQLiteDatabase db){
		Logger.logEntering();
		List<AnalyticsData> data  = new ArrayList<AnalyticsData>();
		try{	
			// This query names shortcutname, so on a table without that column it throws
			// SQLException. The catch then returns whatever rows were read so far, which is none.
			Cursor c = db.query(TABLE_ANALYTICS, new String[]{"_id", "name","shortcutname", "info", "start", "end" }, null, null, null, null, "_id");			
			int count = 0;
			while (c.moveToNext()) {
				count ++;
				
				// Column indexes follow the projection order above: id, name, shortcutname, info,
				// start, end.
				AnalyticsData analyticsData = new AnalyticsData(c.getInt(0), c.getString(1),c.getString(2), c.getString(3), c.getString(4), c.getString(5));
				data.add(analyticsData);
			}
			c.close();
			Logger.logInfo("Total Analytics Records Found : " + count);
		}catch(SQLException e){
			Logger.logError(e);
		} 
		
		Logger.logExiting();
		return data;
	}
}
