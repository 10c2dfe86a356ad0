/*
 * Keeps a SQLite table of per-uid traffic counters, with separate sent and received columns for
 * mobile and Wi-Fi and for foreground and background use. checkAppsDataUsage drives the writes.
 * For each uid it reads the newest row through getLastAppDataUsageIdWithTime, then seeds a zeroed
 * row, starts a new row or adds to the newest one, and on success passes the same DataUsage on to
 * TotalDataUsageTable. Other methods read the table: one sums unsynced rows into a status message,
 * one exports recent rows as JSON, and one prunes old rows and then reruns the check. Each method
 * opens its own database from NixSQLiteConnector and closes it in finally.
 */
package com.zenvetra.datausagemonitor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.format.Formatter;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;
import com.zenvetra.NixApplication;
import com.zenvetra.NixService;
import com.zenvetra.Settings;
import com.zenvetra.Utility;
import com.zenvetra.db.NixSQLiteConnector;
import com.zenvetra.monitor.Watchdog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * class responsible for inserting data usage for Android package
 */
public class AppsDataUsageTable {

	public static final String COL_UID = "uid";

	public static final String COL_SENT_MOBILE_FOREGROUND = "tx_m_f";
	public static final String COL_REC_MOBILE_FOREGROUND = "rx_m_f";
	
	public static final String COL_SENT_MOBILE_BACKGROUND = "tx_m_b";
	public static final String COL_REC_MOBILE_BACKGROUND = "rx_m_b";

	public static final String COL_REC_WIFI_FOREGROUND = "rx_w_f";
	public static final String COL_SENT_WIFI_FOREGROUND = "tx_w_f";

	public static final String COL_REC_WIFI_BACKGROUND = "rx_w_b";
	public static final String COL_SENT_WIFI_BACKGROUND = "tx_w_b";

	public static final String COL_START_TIME = "st";
	public static final String COL_END_TIME = "et";
	public static final String COL_ID = "id";
	public static final String COL_PACKAGE_NAME = "pkgName";
	public static final String TABLE_NAME = "AppsDataUsage";
	/**
	 * Set only by checkAppsDataUsage when the uid matches this app's own package. It is cleared to
	 * null there and rebuilt only when Utility.preferMobileDataConnectivity is set, so it may stay
	 * null.
	 */
	public static AppDataUsageModel appDataUsageModel;

	/**
	 * A SQLException is logged and not rethrown, so the caller cannot tell whether the table
	 * exists. Every byte counter and the uid default to 0. sync_staus is filtered on by
	 * getSumOfNetworkUsage and read back by getLastAppDataUsageIdWithTime.
	 */
	public static void createAppsDataUsageTable(SQLiteDatabase db) {
		Logger.logEntering();
		try{
			StringBuffer bf = new StringBuffer();
			bf.append("CREATE TABLE");
			bf.append(" ").append(TABLE_NAME).append(" ");
			bf.append("(");
			bf.append(" ").append(COL_ID).append(" ").append("INTEGER PRIMARY KEY AUTOINCREMENT,");
			bf.append("sync_staus").append(" ").append("INTEGER NOT NULL DEFAULT 0,");
			bf.append(" ").append(COL_PACKAGE_NAME).append(" ").append("TEXT NOT NULL,");
			bf.append(" ").append(COL_UID).append(" ").append("INTEGER NOT NULL DEFAULT 0,");
			bf.append(" ").append(COL_REC_MOBILE_FOREGROUND).append(" ").append("INTEGER NOT NULL DEFAULT 0,");
			bf.append(" ").append(COL_SENT_MOBILE_FOREGROUND).append(" ").append("INTEGER NOT NULL DEFAULT 0,");
			bf.append(" ").append(COL_REC_MOBILE_BACKGROUND).append(" ").append("INTEGER NOT NULL DEFAULT 0,");
			bf.append(" ").append(COL_SENT_MOBILE_BACKGROUND).append(" ").append("INTEGER NOT NULL DEFAULT 0,");
			bf.append(" ").append(COL_REC_WIFI_FOREGROUND).append(" ").append("INTEGER NOT NULL DEFAULT 0,");
			bf.append(" ").append(COL_SENT_WIFI_FOREGROUND).append(" ").append("INTEGER NOT NULL DEFAULT 0,");
			bf.append(" ").append(COL_REC_WIFI_BACKGROUND).append(" ").append("INTEGER NOT NULL DEFAULT 0,");
			bf.append(" ").append(COL_SENT_WIFI_BACKGROUND).append(" ").append("INTEGER NOT NULL DEFAULT 0,");
			// Both time columns allow NULL, but every insert in this class sets both.
			bf.append(" ").append(COL_START_TIME).append(" ").append("INTEGER ,");
			bf.append(" ").append(COL_END_TIME).append(" ").append("INTEGER");
			bf.append(");");				
			db.execSQL(bf.toString());
		}catch (SQLException e) {
			Logger.logError(e);
		}
		Logger.logExiting();
	}	
	
	/**
	 * Seeds the first row for a uid with all eight counters at zero, so the current counts are not
	 * stored on this pass. Returns false when there is no connector or the insert fails, since
	 * insert gives -1 on failure and the row id otherwise.
	 */
	private static boolean insertDefaultValues(final DataUsage dataUsageModel)
	{
		boolean isdone = false;
		long rowAffected = -1;
		SQLiteDatabase sqLiteDatabase = null;
		try{

			NixSQLiteConnector cnct = NixSQLiteConnector.getSqlConnector();
			if(cnct == null) {
				return false;
			}
			sqLiteDatabase = cnct.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(COL_REC_MOBILE_BACKGROUND,0);
			cv.put(COL_REC_MOBILE_FOREGROUND,0);
			cv.put(COL_REC_WIFI_BACKGROUND,0);
			cv.put(COL_REC_WIFI_FOREGROUND,0);
			cv.put(COL_SENT_MOBILE_BACKGROUND,0);
			cv.put(COL_SENT_MOBILE_FOREGROUND,0);
			cv.put(COL_SENT_WIFI_BACKGROUND,0);
			cv.put(COL_SENT_WIFI_FOREGROUND,0);
			cv.put(COL_UID,dataUsageModel.uid);
			cv.put(COL_PACKAGE_NAME,dataUsageModel.packageName);
			long curTime = System.currentTimeMillis();
			cv.put(COL_START_TIME,curTime);
			// The end time is one millisecond after the start time. deleteAppsDataUsageHistory
			// prunes by end time, so this row goes roughly two minutes later unless an update
			// moves its end time forward.
			cv.put(COL_END_TIME,curTime + 1);
			rowAffected = sqLiteDatabase.insert(TABLE_NAME, null, cv);
		}
		catch(Throwable e){
			Logger.logError(e);			
		} finally {
			Util.closeDb(sqLiteDatabase);
		}

		if(rowAffected > 0){
			isdone = true;
		}
		return isdone;
	}

	/**
	 * Writes one sample into the single pair of columns chosen by network type and foreground
	 * state. Id == -1 inserts a new row holding only that pair, with the other counters left at
	 * their defaults of 0. Any other Id adds the sample to the existing counters of that row,
	 * keeping its start time.
	 */
	private static boolean insertOrUpdate(final DataUsage dataUsageModel,final boolean isCellOrNot,final long Id){

		boolean isdone = false;
		long rowAffected = -1;
		SQLiteDatabase sqLiteDatabase = null;
		try{

			NixSQLiteConnector cnct = NixSQLiteConnector.getSqlConnector();
			if(cnct == null) {
				return false;
			}
			sqLiteDatabase = cnct.getWritableDatabase();

			ContentValues cv = new ContentValues();
			String bytesSentcolumn;
			String bytesRecivedcolumn;
			if(isCellOrNot == true) {
				if(dataUsageModel.isForegroundApp) {
					bytesRecivedcolumn = COL_REC_MOBILE_FOREGROUND;
					bytesSentcolumn = COL_SENT_MOBILE_FOREGROUND;						
				} else {
					bytesRecivedcolumn = COL_REC_MOBILE_BACKGROUND;
					bytesSentcolumn = COL_SENT_MOBILE_BACKGROUND;	
				}
			} else {
				if(dataUsageModel.isForegroundApp) {
					bytesRecivedcolumn = COL_REC_WIFI_FOREGROUND;
					bytesSentcolumn = COL_SENT_WIFI_FOREGROUND;
				} else {
					bytesRecivedcolumn = COL_REC_WIFI_BACKGROUND;
					bytesSentcolumn = COL_SENT_WIFI_BACKGROUND;
				}
			}
			// A null or blank package name returns false before any write, and finally still
			// closes the database.
			if (!Util.isNullOrWhitespace(dataUsageModel.packageName)) {
				long curTime = System.currentTimeMillis();
				if (Id == -1) {
					cv.put(bytesRecivedcolumn, dataUsageModel.receivedBytes);
					cv.put(bytesSentcolumn, dataUsageModel.sentBytes);
					cv.put(COL_START_TIME, curTime);
					cv.put(COL_END_TIME, curTime + 1);
					cv.put(COL_PACKAGE_NAME, dataUsageModel.packageName);
					cv.put(COL_UID, dataUsageModel.uid);
					rowAffected = sqLiteDatabase.insert(TABLE_NAME, null, cv);
				} else {
					// Only the package name and the id are bound as parameters. The byte counts,
					// uid and time are placed directly into the SQL text.
					String WHERE = " " + COL_ID + "=?";
					// Counters are added, not replaced. For example, a stored rx_m_f of 500 and
					// receivedBytes of 200 give 700. The end time moves to now, which also keeps
					// the row out of the next prune.
					String query = "UPDATE " + TABLE_NAME + " SET "
							+ bytesRecivedcolumn + "=" + bytesRecivedcolumn
							+ "+" + dataUsageModel.receivedBytes + ","
							+ bytesSentcolumn + "=" + bytesSentcolumn + "+"
							+ dataUsageModel.sentBytes + "," + COL_PACKAGE_NAME
							+ "=?, "
							+ COL_UID + "=" + dataUsageModel.uid + ","
							+ COL_END_TIME + "=" + curTime + " WHERE " + WHERE;
					sqLiteDatabase.execSQL(query,
							new String[] { dataUsageModel.packageName, Long.toString(Id) });
					// execSQL returns no row count, so this path reports success whenever the
					// statement does not throw.
					rowAffected = 1;
				}
			} else {
				return false;
			}
		}
		catch(Throwable e){
			Logger.logError(e);
		} finally {
			Util.closeDb(sqLiteDatabase);
		}		

		if(rowAffected > 0){
			isdone = true;
		}
		return isdone;
	}

	/**
	 * this method checks and inserts or updates data usage for Android packages
	 */
	protected static void checkAppsDataUsage(long insertInterval)
	{

		// Taken once, so every uid in this pass is checked by requireInsert against the same
		// moment.
		Calendar calendar = Calendar.getInstance();
		Set<Integer> appsUid = DataUsageUtil.getAppsUid();
		// A null or empty uid set makes the whole pass do nothing.
		if (appsUid != null && appsUid.size() > 0) {
			String packageName = "";
			// Resolves the package of the top activity once, then uses it for every uid. It stays
			// an empty string when there is no top activity or its package name is blank.
			ComponentName comp = Watchdog.getTopActivity((ActivityManager) Settings.cntxt.getSystemService(Context.ACTIVITY_SERVICE),
					false);
			if (comp != null && !Util.isNullOrWhitespace(comp.getPackageName())) {
				packageName = comp.getPackageName();
			}
			for (Integer intAppUid : appsUid) {
				boolean isStatusUpdated = false;
				// Loaded before the branch and used unchanged for the table write and for the
				// later totals update.
				DataUsage curDataUsage = TotalDataUsageTable.getLastAppDataUsageInfo(intAppUid, packageName);
				List<Long> lastDataUsageId = getLastAppDataUsageIdWithTime(intAppUid);
				// An empty list means no row exists for this uid. It also comes back when there is
				// no connector or the query failed. In every such case a zeroed row is seeded.
				if (lastDataUsageId.size() < 1) {
					isStatusUpdated = insertDefaultValues(curDataUsage);
				} else {
					boolean isCellOrNot = DataUsageUtil.isConnectedMobile(Settings.cntxt, intAppUid);
					long id = -1;
					// requireInsert returning true leaves id at -1, so a new row is started.
					// Otherwise the sample is added to the newest row, whose id is element 0 of
					// the list.
					if (!DataUsageUtil.requireInsert(lastDataUsageId, calendar, insertInterval, isCellOrNot)) {
						id = lastDataUsageId.get(0);
					}
					isStatusUpdated = insertOrUpdate(curDataUsage, isCellOrNot, id);
					try {
						// Compares against this app's own uid. This refresh only happens on the
						// update path, never on the pass that seeds the first row.
						ApplicationInfo ainfo = Settings.cntxt.getPackageManager()
								.getApplicationInfo(Utility.getCurrentNixPackageName(), 0);
						if (ainfo != null && ainfo.uid == intAppUid) {
							appDataUsageModel = null;
							if (Utility.preferMobileDataConnectivity) {
								appDataUsageModel = getLastNixDataUsage(curDataUsage);
							}
						}
					} catch (Throwable e) {
						Logger.logError(e);
					}
				}
				// Totals are updated only after this table accepted the write, so a failed write
				// here leaves TotalDataUsageTable unchanged.
				if (isStatusUpdated) {
					TotalDataUsageTable.insertOrUpdateValues(curDataUsage);
				} else {
					Logger.logInfo("Failed to updated device data usage");
				}
			}
		}
		

	}


	/**
	 * get sum of sent,rec Bytes for Mobile and Wifi and post it to the main thread handler
	 */
	public static void getSumOfNetworkUsage(long startTime,long endTime,int uid)
	{
		Cursor cursorS = null;
		SQLiteDatabase sqLiteDatabase = null;
		try {

			NixSQLiteConnector sqlConnector = NixSQLiteConnector.getSqlConnector();
			if (sqlConnector == null) {
				return;
			}
			sqLiteDatabase = sqlConnector.getReadableDatabase();

			// Sums every row whose sync_staus is 0, with no filter on time or uid. An aggregate
			// query without GROUP BY always returns exactly one row.
			cursorS = sqLiteDatabase.rawQuery("SELECT SUM(" + COL_SENT_MOBILE_BACKGROUND + "),SUM(" + COL_SENT_MOBILE_FOREGROUND+ "),SUM(" + 
					COL_SENT_WIFI_BACKGROUND + "),SUM(" + COL_SENT_WIFI_FOREGROUND		+ "),SUM(" + COL_REC_MOBILE_BACKGROUND	+ "),SUM(" + 
					COL_REC_MOBILE_FOREGROUND + "),SUM(" + COL_REC_WIFI_BACKGROUND + "),SUM(" + COL_REC_WIFI_FOREGROUND + ")" + 
					" from "+TABLE_NAME + " where sync_staus=0", null);
			
			if (cursorS != null && cursorS.moveToFirst()) {
				// Cursor columns 0-3 are the sent sums and 4-7 the received sums, in SELECT order.
				// mobileBytes adds mobile sent and received in both states. For example, 100 + 200 +
				// 300 + 400 gives 1000 bytes.
				long mobileBytes = cursorS.getLong(0) + cursorS.getLong(1) + cursorS.getLong(4) + cursorS.getLong(5);
				// Columns 2 and 3 are Wi-Fi sent and 6 and 7 are Wi-Fi received, following the
				// SELECT order.
				long wifiBytes = cursorS.getLong(2) + cursorS.getLong(3) + cursorS.getLong(6) + cursorS.getLong(7);

				// Posts message code 9 to NixService.mainThreadHandler. The text holds both totals
				// formatted by Formatter.formatFileSize for display.
				Message msg = new Message();
				msg.what = 9;
				msg.obj = "Apps Mobile : "+Formatter.formatFileSize(NixApplication.getAppContext(), mobileBytes)+
						", WIFI: "+Formatter.formatFileSize(NixApplication.getAppContext(), wifiBytes);
				NixService.mainThreadHandler.sendMessage(msg);
			}

		} catch (Throwable e) {
			Logger.logError(e);
		} finally {
			Util.closeCursor(cursorS);
			Util.closeDb(sqLiteDatabase);
		}
	}

	/**
	 * fetch details of last inserted row for specific Android package
	 */
	public static List<Long> getLastAppDataUsageIdWithTime(int uid){
		// Returns either an empty list or exactly three values in order: id, start time and
		// sync_staus.
		List<Long> idLi = new ArrayList<>();
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursorS = null;	

		try{

			NixSQLiteConnector cnct =  NixSQLiteConnector.getSqlConnector();
			if(cnct == null) {
				return idLi;
			}
			sqLiteDatabase = cnct.getReadableDatabase();
			// Selects the newest row for the uid by start time. The uid is quoted, but SQLite
			// converts the text to a number when comparing it with an INTEGER column.
			cursorS = sqLiteDatabase.rawQuery("SELECT " + " " + COL_ID + ",st,sync_staus from " + " " + TABLE_NAME + " WHERE uid = '" 
					+ uid + "' ORDER BY st DESC LIMIT 1",null);

			if (cursorS != null && cursorS.moveToFirst()) {
				idLi.add(cursorS.getLong(0));
				idLi.add(cursorS.getLong(1));
				idLi.add(cursorS.getLong(2));
			}
		}
		catch(Throwable e) {
			Logger.logError(e);
		} finally {
			Util.closeCursor(cursorS);
			Util.closeDb(sqLiteDatabase);
		}		

		return idLi;
	}

	/**
	 * add data usage details of Anroid package  in XML form
	 */
	public static void addAppsDataUsageToXml(XmlSerializer serializer){
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursorS =null;

		try{

			NixSQLiteConnector cnct =  NixSQLiteConnector.getSqlConnector();
			if(cnct == null) {
				return;
			}
			sqLiteDatabase = cnct.getReadableDatabase();

			// Exports only rows whose start time is after the last data-usage sync time. Values
			// are read back by name through getColumnIndex, so the projection order does not
			// matter.
			cursorS = sqLiteDatabase.query(TABLE_NAME, new String[] { COL_PACKAGE_NAME,COL_SENT_MOBILE_BACKGROUND,COL_REC_MOBILE_BACKGROUND,
					COL_REC_MOBILE_FOREGROUND,COL_SENT_MOBILE_FOREGROUND,COL_SENT_WIFI_BACKGROUND,
					COL_REC_WIFI_BACKGROUND,COL_REC_WIFI_FOREGROUND,COL_SENT_WIFI_FOREGROUND,
					COL_START_TIME,COL_END_TIME},COL_START_TIME + " > ? ", 
					new String[]{String.valueOf(Settings.lastDataUsageSyncTime())},"", "", "");

			
			if (cursorS != null) {
				JSONObject obj = new JSONObject();
				JSONArray convertedJsonObj = new JSONArray();
				while (cursorS.moveToNext()) {

					// A failure on one row is logged and only that row is skipped, and the loop
					// goes on.
					try {
						long txMobileBackground = cursorS.getLong(cursorS.getColumnIndex(COL_SENT_MOBILE_BACKGROUND)), rxMobileBackground = cursorS
								.getLong(cursorS.getColumnIndex(COL_REC_MOBILE_BACKGROUND)), rxMobileForeground = cursorS
										.getLong(cursorS.getColumnIndex(COL_REC_MOBILE_FOREGROUND)),
										txMobileForeground = cursorS.getLong(cursorS.getColumnIndex(COL_SENT_MOBILE_FOREGROUND)),
								txWifiBackground = cursorS.getLong(cursorS.getColumnIndex(COL_SENT_WIFI_BACKGROUND)),
								rxWifiBackground = cursorS.getLong(cursorS.getColumnIndex(COL_REC_WIFI_BACKGROUND)),
								rxWifiForeground = cursorS.getLong(cursorS.getColumnIndex(COL_REC_WIFI_FOREGROUND)),
								txWifiForeground = cursorS.getLong(cursorS.getColumnIndex(COL_SENT_WIFI_FOREGROUND));
						// Rows where all eight counters are zero are left out, including freshly
						// seeded rows.
						if (txMobileBackground > 0 || rxMobileBackground > 0 || rxMobileForeground > 0 || txMobileForeground > 0 || txWifiBackground > 0 || rxWifiBackground > 0
								|| rxWifiForeground > 0 || txWifiForeground > 0) {
							JSONObject innerObjBytesInfo = new JSONObject();
							innerObjBytesInfo.put(COL_PACKAGE_NAME,
									cursorS.getString(cursorS.getColumnIndex(COL_PACKAGE_NAME)));
							// Only positive counters are added, as strings, so a consumer must
							// treat an absent key as zero.
							if (txMobileBackground > 0) {
								innerObjBytesInfo.put(COL_SENT_MOBILE_BACKGROUND, String.valueOf(txMobileBackground));
							}
							if (rxMobileBackground > 0) {
								innerObjBytesInfo.put(COL_REC_MOBILE_BACKGROUND, String.valueOf(rxMobileBackground));
							}
							if (rxMobileForeground > 0) {
								innerObjBytesInfo.put(COL_REC_MOBILE_FOREGROUND, String.valueOf(rxMobileForeground));
							}
							if (txMobileForeground > 0) {
								innerObjBytesInfo.put(COL_SENT_MOBILE_FOREGROUND, String.valueOf(txMobileForeground));
							}
							if (txWifiBackground > 0) {
								innerObjBytesInfo.put(COL_SENT_WIFI_BACKGROUND, String.valueOf(txWifiBackground));
							}
							if (rxWifiBackground > 0) {
								innerObjBytesInfo.put(COL_REC_WIFI_BACKGROUND, String.valueOf(rxWifiBackground));
							}
							if (rxWifiForeground > 0) {
								innerObjBytesInfo.put(COL_REC_WIFI_FOREGROUND, String.valueOf(rxWifiForeground));
							}
							if (txWifiForeground > 0) {
								innerObjBytesInfo.put(COL_SENT_WIFI_FOREGROUND, String.valueOf(txWifiForeground));
							}
							// Start and end times are converted by Utility.getTimeInUTC before
							// export.
							innerObjBytesInfo.put(COL_START_TIME,
									Utility.getTimeInUTC(cursorS.getLong(cursorS.getColumnIndex(COL_START_TIME))));
							innerObjBytesInfo.put(COL_END_TIME,
									Utility.getTimeInUTC(cursorS.getLong(cursorS.getColumnIndex(COL_END_TIME))));
							convertedJsonObj.put(innerObjBytesInfo);

						}
					} catch (Throwable e) {
						Logger.logError(e);
					}
				}
				// Written as a single text node shaped like {"AppDataUsage":[...]}. An empty
				// cursor still writes an empty array.
				obj.put("AppDataUsage", convertedJsonObj);
				serializer.text(obj.toString());

			}
		}
		catch (Exception e) {
			Logger.logError(e);
		} 
		finally {
			Util.closeCursor(cursorS);
			Util.closeDb(sqLiteDatabase);
		}
	}

	/**
	 * deletes data usage details of Anroid package  older then two minute
	 */
	public static boolean deleteAppsDataUsageHistory()
	{
		// Holds the count of deleted rows. It stays -1 when there is no connector or the delete
		// throws.
		int isdone = -1;
		SQLiteDatabase sqLiteDatabase = null;
		try {

			NixSQLiteConnector cnct = NixSQLiteConnector.getSqlConnector();
			if(cnct != null) {
				sqLiteDatabase = cnct.getWritableDatabase();
				String WHERE = " " + COL_END_TIME + " < ?";	
				// Removes rows whose end time is more than 120000 ms before now. For example, at
				// now = 1,000,000 the cutoff is 880,000, so a row with end time 879,999 is deleted
				// and one with 880,000 is kept.
				isdone = sqLiteDatabase.delete(TABLE_NAME, WHERE, new String[]{String.valueOf(System.currentTimeMillis() - 120000)});
			}

		} catch (Exception e) {
			Logger.logError(e);
		}
		finally {
			NixSQLiteConnector.closeSQLiteDatabase(sqLiteDatabase);
		}
		// Runs even if the delete failed. With insertInterval 0, a uid whose rows were all removed gets
		// a new zeroed row straight away.
		checkAppsDataUsage(0);
		// Returns true whenever the delete ran, even if it removed zero rows.
		if (isdone > -1) {
			return true;
		} else {
			return false;
		}

	}
	/**
	 * Builds a model from the sample's sent and received bytes, stores it in the static field and
	 * returns it. If construction throws, it returns the field's current value, which is null when
	 * called from checkAppsDataUsage because that method clears the field first.
	 */
	private static AppDataUsageModel getLastNixDataUsage(DataUsage dataUsageModel) {
		try {
			appDataUsageModel = new AppDataUsageModel(dataUsageModel.sentBytes, dataUsageModel.receivedBytes);
		} catch (Throwable e) {
			Logger.logError(e);
		}
		return appDataUsageModel;
	}
}
