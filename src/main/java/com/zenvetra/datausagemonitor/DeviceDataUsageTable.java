/*
 * Records device-wide network traffic in a SQLite table, where each row holds mobile and wifi
 * sent/received byte counters over a start-to-end time span. checkDeviceDataUsage is the periodic
 * entry point. It reads current usage through TotalDataUsageTable and finds the newest row. It
 * then seeds a zero row, appends a new row, or adds the increments onto that newest row, and
 * forwards the same usage to TotalDataUsageTable. The other methods sum the counters or export
 * unsynced rows as JSON text inside an XML serializer. Each method opens its own database handle
 * from NixSQLiteConnector, closes it in finally, and turns errors into logged 0, empty or false
 * results.
 */
package com.zenvetra.datausagemonitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;
import com.zenvetra.Settings;
import com.zenvetra.Utility;
import com.zenvetra.db.NixSQLiteConnector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class DeviceDataUsageTable {

	public static final String COL_ID = "id";
	public static final String COL_SENT_BYTES_MOBILE = "tx_m";
	public static final String COL_REC_BYTES_MOBILE = "rx_m";
	public static final String COL_SENT_BYTES_WIFI = "tx_w";
	public static final String COL_REC_BYTES_WIFI = "rx_w";
	public static final String COL_START_TIME = "st";
	public static final String COL_END_TIME = "et";
	public static final String TABLE_NAME = "DeviceDataUsage";
	/**
	 * Not part of the CREATE statement; the column exists only after alterAddIsDataRoamingColumn
	 * has run, and queries naming it fail before then.
	 */
	public static final String COL_IS_ROAMING_MOBILE = "is_roaming_m";



	public static void createDeviceDataUsageTable(SQLiteDatabase db) {
		Logger.logEntering();
		try{
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(TABLE_NAME);
			builder.append(" ( ");
			builder.append(COL_ID);
			builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			// The column name is spelled sync_staus, and the raw queries in
			// getLastDeviceDataUsageIdWithTime and addDeviceDataUsageToXml use that exact
			// spelling, so a rename must change all three. Rows start at 0, which is the value the
			// export query selects.
			builder.append("sync_staus INTEGER NOT NULL DEFAULT  0,");//adding sync status column


			builder.append(COL_REC_BYTES_MOBILE);
			builder.append(" INTEGER NOT NULL DEFAULT 0,");
			builder.append(COL_SENT_BYTES_MOBILE);
			builder.append(" INTEGER NOT NULL DEFAULT 0,");

			builder.append(COL_REC_BYTES_WIFI);
			builder.append(" INTEGER NOT NULL DEFAULT 0,");
			builder.append(COL_SENT_BYTES_WIFI);
			builder.append(" INTEGER NOT NULL DEFAULT 0,");

			// Start and end times have no default and may be NULL; the insert paths here always
			// set them to epoch milliseconds.
			builder.append(COL_START_TIME + " INTEGER,");
			builder.append(COL_END_TIME + " INTEGER");
			builder.append(");");
			db.execSQL(builder.toString());
		}catch(SQLException e){
			Logger.logError(e);
		}
		
		Logger.logExiting();
	}

	/**
	 * Rows that already exist get 0. A second run fails with a duplicate-column error, which is
	 * logged and ignored.
	 */
	public static void alterAddIsDataRoamingColumn(SQLiteDatabase db) {
		Logger.logEntering();
		String roamingQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
				+ COL_IS_ROAMING_MOBILE + " INTEGER DEFAULT 0";
		try {
			db.execSQL(roamingQuery);
		} catch (SQLException e) {
			Logger.logError(e);
		}
		Logger.logExiting();
	}

	/**
	 * This method returns total data usage on the device(mobile+wifi)
	 * @return sum of sent and received bytes over mobile and wifi
	 */
	public static long getTotalDataUsage()
	{
		long totalDataUsage=0L;
		NixSQLiteConnector sqlDBHelper = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {		
			sqlDBHelper = NixSQLiteConnector.getSqlConnector();
			db = sqlDBHelper.getReadableDatabase();

			// With no selection, SUM aggregates all four counters over every row into a single
			// result row.
			cursor = db.query(TABLE_NAME, 
					new String[]{"SUM(rx_w+tx_w+rx_m+tx_m)"},
					null,
					null,
					null,
					null,
					null);
			if( cursor!=null && cursor.moveToNext()){
				totalDataUsage = cursor.getLong(0);
			}
		} catch (Exception e) {
			Logger.logError(e);
		}finally{
			Util.closeCursor(cursor);
			NixSQLiteConnector.closeSQLiteDatabase(db);
		}


		return totalDataUsage;
	}

	/**
	 * Sums only mobile bytes, and only for rows lying wholly inside the window: with startTime
	 * 1000 and endTime 5000, a row with st 2000 and et 6000 is left out. When isCurrentUsage is 1,
	 * only rows flagged as roaming count.
	 */
	public static long getSumOfNetworkUsage(long startTime, long endTime,int isCurrentUsage) {
		long result = 0L;
		NixSQLiteConnector sqlConnector = null;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor=null;

		try {
			sqlConnector = NixSQLiteConnector.getSqlConnector();
			if (sqlConnector == null) 
				return result;       
			sqLiteDatabase = sqlConnector.getReadableDatabase();
			String query="";
			if(isCurrentUsage==1)
				query=" AND "+COL_IS_ROAMING_MOBILE+" = 1";
			// The times are appended as decimal longs rather than bound as arguments.
			cursor=sqLiteDatabase.rawQuery("SELECT SUM("+COL_REC_BYTES_MOBILE+'+'+COL_SENT_BYTES_MOBILE+") FROM " +TABLE_NAME+ " WHERE "+COL_START_TIME+" >= "+startTime+" AND "+COL_END_TIME+" <= "+endTime+query, null);
			if(cursor!=null && cursor.moveToNext() ){
				result = cursor.getLong(0);
			} 
		} catch (Throwable e) {
			Logger.logError(e);
		} finally {
			Util.closeCursor(cursor);
			Util.closeDb(sqLiteDatabase);
		}
		return result; 

	}

	/**
	 * Returns either an empty list or exactly four values in fixed order: id, start time, sync
	 * status and roaming flag. They come from the row with the latest start time, which is not
	 * necessarily the highest id.
	 */
	public static List<Long> getLastDeviceDataUsageIdWithTime()
	{
		List<Long> listLong=new ArrayList<Long>();

		NixSQLiteConnector sqlConnector = null;
		Cursor cursor = null;
		SQLiteDatabase sqLiteDatabase = null;

		try {
			sqlConnector = NixSQLiteConnector.getSqlConnector();
			if (sqlConnector == null) 
				return listLong;       

			sqLiteDatabase = sqlConnector.getReadableDatabase();
			String query = "SELECT " + COL_ID + "," + COL_START_TIME + ",sync_staus,is_roaming_m  from " + TABLE_NAME + 
					" ORDER BY " + COL_START_TIME + " DESC LIMIT 1";
			cursor = sqLiteDatabase.rawQuery(query, null);

			if(cursor != null && cursor.moveToFirst())
			{
				listLong.add(cursor.getLong(0));//info.id
				listLong.add(cursor.getLong(1));//info.startTime;
				listLong.add(cursor.getLong(2));//syncStatus
				listLong.add(cursor.getLong(3));//is_roaming_m

			}
		} catch (Throwable e) {
			Logger.logError(e);
		} finally {
			Util.closeCursor(cursor);
			Util.closeDb(sqLiteDatabase);
		}


		return listLong;
	}

	/**
	 * insertInterval is handed to DataUsageUtil.requireInsert, which decides whether the newest
	 * row is extended or a new row is started.
	 */
	public static void checkDeviceDataUsage(long insertInterval) {
		Calendar calendar = Calendar.getInstance();

		DeviceDataUsage devDataUsage = TotalDataUsageTable.getLastDeviceDataUsageInfo(-1);

		boolean result = false;

		//at position 0 id
		//at position 1 start time
		//at position 2  sync_status
		//at position 3  is_Roaming
		DeviceDataUsage info = new DeviceDataUsage(devDataUsage);
		List<Long> listLong =getLastDeviceDataUsageIdWithTime();
		int listSize=listLong.size();
		// On an empty table only a zero row is written, so this round's byte counts are not added
		// to this table. They still reach TotalDataUsageTable if the seed insert succeeds.
		if (listSize < 1) {			
			result = insertDefaultValues();
		} else {	
			// A rowID of -1 makes insertOrUpdate insert a new row; otherwise the increments are
			// added to the newest row's id.
			boolean isInsert = 	DataUsageUtil.requireInsert(listLong, calendar, insertInterval,true, DataUsageUtil.isConnectedMobile(Settings.cntxt,-1));       
			result = insertOrUpdate(info.receivedBytes, info.sentBytes,
					DataUsageUtil.isConnectedMobile(Settings.cntxt,-1), isInsert ? -1: listLong.get(0));
		}//else

		if (result) {
			
			// A bootupTime other than -1 is passed on as a reboot indication.
			boolean rebootFlag = devDataUsage.bootupTime != -1;
			TotalDataUsageTable.insertOrUpdateValues(info, -1, rebootFlag);			
		} else {
			// Failure goes to standard output, not to Logger.
			System.out.print("Failed to updated device data usage");
		}



	}//checkDeviceDataUsage

	/**
	 * The end time is one millisecond after the start, so the seed row has a non-empty span.
	 * success requires a positive row id, and insert returns -1 on error.
	 */
	private static boolean insertDefaultValues(){
		NixSQLiteConnector sqlConnector;
		SQLiteDatabase sqLiteDatabase = null;
		long rowID = -1;
		try	{
			sqlConnector = NixSQLiteConnector.getSqlConnector();
			if(sqlConnector == null)
				return false;

			
			sqLiteDatabase = sqlConnector.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(COL_REC_BYTES_MOBILE, 0);
			values.put(COL_SENT_BYTES_MOBILE, 0);
			values.put(COL_IS_ROAMING_MOBILE, 0);
			values.put(COL_REC_BYTES_WIFI, 0);
			values.put(COL_SENT_BYTES_WIFI, 0);

			long time = System.currentTimeMillis();
			values.put(COL_START_TIME, time);
			values.put(COL_END_TIME, 1+time);
			rowID = sqLiteDatabase.insert(TABLE_NAME, null, values);

		} catch (Throwable e) {			
			Logger.logError(e);
		} finally {
			Util.closeDb(sqLiteDatabase);
		}


		return rowID > 0;
	}//insertDefaultValues

	/**
	 * receivedBytes and sentBytes are increments, not running totals. They go into the mobile or
	 * wifi columns depending on isConnectedMobile, and a rowID of -1 means insert instead of
	 * update.
	 */
	private static boolean insertOrUpdate(long receivedBytes, long sentBytes,boolean isConnectedMobile, long rowID) {

		boolean result = true;
		NixSQLiteConnector sqlConnector;
		SQLiteDatabase sqLiteDatabase = null;
		String colReceived = null;
		String colSent = null;
		long rowsUpdated = -1;

		try {
			sqlConnector = NixSQLiteConnector.getSqlConnector();
			if (sqlConnector == null)
				return false;

			sqLiteDatabase = sqlConnector.getWritableDatabase();

			ContentValues values = new ContentValues();
			colReceived = isConnectedMobile ? COL_REC_BYTES_MOBILE : COL_REC_BYTES_WIFI;
			colSent = isConnectedMobile ? COL_SENT_BYTES_MOBILE : COL_SENT_BYTES_WIFI;
			
			long currentTime = System.currentTimeMillis();
			// When mobile data is preferred but the device is on wifi, the app model's mobile
			// bytes are moved out of the wifi counters into the mobile ones. For example, 10000
			// bytes received, 3000 of them in the app model, stores rx_w 7000 and rx_m 3000.
			if(Utility.preferMobileDataConnectivity && !isConnectedMobile && AppsDataUsageTable.appDataUsageModel != null){
				// part of the traffic seen on wifi was sent over mobile data by the apps
				long appDataSent =  AppsDataUsageTable.appDataUsageModel.sentBytes;
				long appDataReceived = AppsDataUsageTable.appDataUsageModel.receivedBytes;
				sentBytes = sentBytes-AppsDataUsageTable.appDataUsageModel.sentBytes;
				receivedBytes = receivedBytes-AppsDataUsageTable.appDataUsageModel.receivedBytes;
				
				if(rowID == -1){
					
					values.put(COL_REC_BYTES_MOBILE, appDataReceived);
					values.put(COL_REC_BYTES_WIFI, receivedBytes);
					values.put(COL_SENT_BYTES_MOBILE, appDataSent);
					values.put(COL_SENT_BYTES_WIFI, sentBytes);
											
					Logger.logInfo("#DataUsage calculating preferred mobile data ");
					// The app model is cleared after use, so the same app bytes are not moved from
					// wifi to mobile again on the next call.
					AppsDataUsageTable.appDataUsageModel=null;
					if(isConnectedMobile &&  DataUsageUtil.isRoamingData(Settings.cntxt)==1)
						values.put(COL_IS_ROAMING_MOBILE, 1);

					values.put(COL_START_TIME, currentTime);
					values.put(COL_END_TIME, 1+currentTime);
					rowsUpdated = sqLiteDatabase.insert(TABLE_NAME, null, values);

					Logger.logInfo("#DataUsage inserting device data usage ");
					result = true;
				}else{
					StringBuilder sb = new StringBuilder();
					sb.append("UPDATE ");
					sb.append(TABLE_NAME);
					sb.append(" SET ");                
                    // Each counter is increased inside SQL (column = column + n) rather than
                    // overwritten, so earlier increments in the row are kept.
                    sb.append(COL_REC_BYTES_MOBILE).append('=').append(COL_REC_BYTES_MOBILE).append('+').append(appDataReceived).append(',');
					sb.append(COL_REC_BYTES_WIFI).append('=').append(COL_REC_BYTES_WIFI).append('+').append(receivedBytes).append(',');
					sb.append(COL_SENT_BYTES_MOBILE).append('=').append(COL_SENT_BYTES_MOBILE).append('+').append(appDataSent).append(',');
					sb.append(COL_SENT_BYTES_WIFI).append('=').append(COL_SENT_BYTES_WIFI).append('+').append(sentBytes).append(',');
					sb.append(isConnectedMobile && DataUsageUtil.isRoamingData(Settings.cntxt)==1 ? COL_IS_ROAMING_MOBILE+"=1,":"");
					// Only the end time moves forward to now; the row keeps its original start
					// time.
					sb.append(COL_END_TIME).append('=').append(System.currentTimeMillis()).append(' ');
					sb.append("WHERE ").append(COL_ID).append("=?");

                    // execSQL returns no row count, so rowsUpdated is set to 1 directly after it.
                    sqLiteDatabase.execSQL(sb.toString(), new String[]{Long.toString(rowID)});
          			rowsUpdated=1;
					AppsDataUsageTable.appDataUsageModel=null;
				}	
			}else{
				if(rowID == -1){
					
					// A new row stores the increment only in the active network's columns; the
					// other counters take their column default of 0.
					values.put(colReceived, receivedBytes);
					values.put(colSent, sentBytes);
					
					// entering start and end time
					values.put(COL_START_TIME, currentTime);
					values.put(COL_END_TIME, 1+currentTime);
					if(isConnectedMobile &&  DataUsageUtil.isRoamingData(Settings.cntxt)==1)
						values.put(COL_IS_ROAMING_MOBILE, 1);
					rowsUpdated = sqLiteDatabase.insert(TABLE_NAME, null, values);
					
					Logger.logInfo("#DataUsage inserting device data usage ");
					result = true;
				}else{


					StringBuilder sbQuery = new StringBuilder();
					sbQuery.append("UPDATE ");
					sbQuery.append(TABLE_NAME);
					sbQuery.append(" SET ");                
					// Same increment pattern as the preferred-mobile branch, but for the active
					// network's two columns only.
					sbQuery.append(colReceived).append('=').append(colReceived).append('+').append(receivedBytes).append(',');
					sbQuery.append(colSent).append('=').append(colSent).append('+').append(sentBytes).append(',');
					sbQuery.append(isConnectedMobile && DataUsageUtil.isRoamingData(Settings.cntxt)==1 ? COL_IS_ROAMING_MOBILE+"=1,":"");
					// adding end time
					sbQuery.append(COL_END_TIME).append('=').append(System.currentTimeMillis()).append(' ');
					sbQuery.append("WHERE ").append(COL_ID).append("=?");

                    sqLiteDatabase.execSQL(sbQuery.toString(), new String[]{Long.toString(rowID)});
					result = true;
					rowsUpdated = 1;

				}//else
			}
		}catch (Throwable e) {
			Logger.logError(e);
		} finally {

			Util.closeDb(sqLiteDatabase);
		}


		// Returns false if the insert returned -1, no connector was available, or an exception
		// came before rowsUpdated was set.
		return (rowsUpdated <= 0) ? false : result;
	}//insertOrUpdate



	/**
	 * Exports rows that start after Settings.lastDataUsageSyncTime() and still have sync status 0.
	 */
	public static void addDeviceDataUsageToXml(XmlSerializer serializer)
	{

		NixSQLiteConnector sqlConnector;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try {
			sqlConnector = NixSQLiteConnector.getSqlConnector();
			if(sqlConnector==null)
				return;
			sqLiteDatabase = sqlConnector.getReadableDatabase();

			cursor = sqLiteDatabase.
					query(TABLE_NAME,
							new String[] {COL_SENT_BYTES_MOBILE,
								COL_REC_BYTES_MOBILE,
								COL_SENT_BYTES_WIFI,
								COL_REC_BYTES_WIFI,
								COL_START_TIME,
								COL_END_TIME,
								COL_IS_ROAMING_MOBILE},
								"st > ?  AND sync_staus =  ? ", 
								new String[] { String.valueOf(Settings.lastDataUsageSyncTime()), String.valueOf(0) }, 
								"", "", "");


			// A non-null cursor with no rows still writes {"DataUsage":[]} to the serializer.
			if (cursor != null) {
				JSONObject jDataUsageObject = new JSONObject();
				JSONArray jArrayDataUsage = new JSONArray();

				while (cursor.moveToNext()) {
					try {
						// Column indexes are looked up by name, so the order of the projection
						// does not matter.
						long tx_m = cursor.getLong(cursor.getColumnIndex(COL_SENT_BYTES_MOBILE));
						long rx_m = cursor.getLong(cursor.getColumnIndex(COL_REC_BYTES_MOBILE));
						long tx_w = cursor.getLong(cursor.getColumnIndex(COL_SENT_BYTES_WIFI));
						long rx_w = cursor.getLong(cursor.getColumnIndex(COL_REC_BYTES_WIFI));

						// adding only if some data transfer has happened, not all values are 0
						// else we will be adding unnecessary data
						if (tx_m > 0 || rx_m > 0 || tx_w > 0 || rx_w > 0) {
							JSONObject jobject = new JSONObject();

							if(tx_m > 0)
								jobject.put("tx_m", String.valueOf(tx_m));
							if(rx_m > 0)
								jobject.put("rx_m", String.valueOf(rx_m));
							
							// The roaming flag is included only when the row has mobile traffic,
							// because it describes only the mobile counters.
							if(rx_m > 0 || tx_m > 0)
								jobject.put("is_roaming_m", cursor.getInt(cursor.getColumnIndex(COL_IS_ROAMING_MOBILE)));
							
							if(tx_w > 0)
								jobject.put("tx_w", String.valueOf(tx_w));
							if(rx_w > 0)
								jobject.put("rx_w", String.valueOf(rx_w));
							
							
							// Stored epoch milliseconds are converted by Utility.getTimeInUTC
							// before output.
							jobject.put("st",  Utility.getTimeInUTC(cursor.getLong(cursor.getColumnIndex(COL_START_TIME))));
							jobject.put("et",  Utility.getTimeInUTC(cursor.getLong(cursor.getColumnIndex(COL_END_TIME))));

							jArrayDataUsage.put(jobject);
						}
					} catch (Throwable e) {
						Logger.logError(e);
					}
				}

				jDataUsageObject.put("DataUsage", jArrayDataUsage);
				// The whole JSON document is written as a single text node at the serializer's
				// current position, which the caller must have set up.
				serializer.text(jDataUsageObject.toString());

			}

		} catch (Exception e) {
			Logger.logError(e);
		}finally{
			
			Util.closeCursor(cursor);
			Util.closeDb(sqLiteDatabase);
		}

	}

}//DeviceDataUsageTable
