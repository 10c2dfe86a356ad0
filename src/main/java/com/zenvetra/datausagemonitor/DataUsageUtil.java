package com.zenvetra.datausagemonitor;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallaren.common.tool.Logger;
import com.zenvetra.NixApplication;
import com.zenvetra.Settings;
import com.zenvetra.TimeChangeReceiver;
import com.zenvetra.Utility;
import com.zenvetra.db.NixSQLiteConnector;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Static helpers shared by the data usage monitor: reboot detection, network type checks, uid
 * listing and pruning of the usage tables.
 */
public class DataUsageUtil {
	public static final String COL_SYNC_STAUTUS = "sync_staus";
	/**
	 * Tolerance for reboot detection. A boot time derived from the wall clock drifts a little
	 * between samples, so gaps of up to ten seconds are not a reboot.
	 */
	public static final long TEN_SECS_INMILLS = 1000 * 10;
	public static final long HOUR_MILLI_SECS = 60 * 60 * 1000, DAY_MILLISECS = HOUR_MILLI_SECS * 24;
	/**
	 * Marks a missing previous value, such as a boot time that was never stored.
	 */
	public static final long DEFAULT_ID = -1;
	public static final int SYNCED = 1, UNSYNCED = 0;
	
	/** the time interval in which 
	 * the current data usage is to be fetched */
	public static final long DATA_USAGE_MONITOR_INTERVAL = 5 * 60 * 1000;
	
	private static final String APPS_DATAUSAGE_FOLDER = "/proc/uid_stat/";
	
	/**
	 * Time gap used when blocking mobile data
	 */
	public static final long BLOCK_MOBILEDATA_TIMEGAP = 5 * 60 * 1000;

	/** Three months in milliseconds considering only 30 days a month*/
	public static final long THREEMONTHS_MILLISECS = 1000L * 60 * 60 * 24 * 30 * 3;

	/**
	 * A reboot needs a stored previous boot time, a shift of more than ten seconds and no manual
	 * clock change, since changing the clock also moves the derived boot time. Example: 1,000,000
	 * and 1,004,000 differ by 4,000 ms, so no reboot.
	 */
	public static boolean isDeviceRebooted(long prevBootupTime, long presentBootupTime){
		long timediff = Math.abs(presentBootupTime - prevBootupTime);
		boolean isRebooted = (prevBootupTime != DataUsageUtil.DEFAULT_ID && (timediff > TEN_SECS_INMILLS) && !TimeChangeReceiver.isDeviceTimeChangedManually); 
		return isRebooted;
	}

	public static boolean isConnectedMobile(Context context,int appUid) {
		boolean isConnMobile = false;
		try{
			final ConnectivityManager connManager = (ConnectivityManager) context 
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			//If data is connected on mobile
			if (netInfo != null && netInfo.isConnected() 
					&& netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				isConnMobile = true;
			}
		}catch (Throwable e) {Logger.logError(e);
			// If the active network cannot be read, false is returned and the own-app check is
			// skipped.
			return isConnMobile;
		}

		try{
			// An appUid of -1 skips the own-app check.
			if(!isConnMobile && appUid != -1){
				//If mobile data is preferred, traffic of this app itself is treated as mobile data
				int presentUid = Settings.cntxt.getPackageManager().getApplicationInfo(Utility.getCurrentNixPackageName(), 0).uid;
				if(presentUid == appUid){
					isConnMobile = Utility.preferMobileDataConnectivity;
				}
			}
		}catch (PackageManager.NameNotFoundException e) {Logger.logError(e);
		} catch (Throwable e) {Logger.logError(e);	}
		return isConnMobile;
	}

	/**
	 * Uids whose traffic is tracked, sorted and without duplicates. Entries of the proc folder
	 * that are not numbers are logged and skipped. If the folder is missing or empty, every
	 * installed app requesting INTERNET is used instead. The tethering uid -5 is always included.
	 */
	protected static Set<Integer> getAppsUid(){
		Set<Integer> appsUid = new TreeSet<Integer>();

		String[] uids = new File(APPS_DATAUSAGE_FOLDER).list();
		if(uids!= null && uids.length>0){
			for(String uid:uids){
				try{
					appsUid.add(Integer.valueOf(uid));
				}catch (Throwable e) {Logger.logError(e);}
			}
		}else{
			PackageManager pm = NixApplication.getAppContext().getPackageManager();
			List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);
			String[] requestedPermissions;
			for (ApplicationInfo info : installedApps) {
				try{
					PackageInfo pkgInfo = pm.getPackageInfo(info.packageName,PackageManager.GET_PERMISSIONS);
					requestedPermissions = pkgInfo.requestedPermissions;
					if(requestedPermissions!= null){
						for(String permission : requestedPermissions){
							if(permission.equals(Manifest.permission.INTERNET) && info!= null && !appsUid.contains(info.uid)){
								appsUid.add(info.uid);
							}
						}
					}
				}catch (Throwable e) {	Logger.logError(e);}
			}
		}
		if(appsUid != null && !appsUid.contains(-5)){
			appsUid.add(-5);//Tethering
		}
		// "1" in the log means the uids came from the proc folder, "2" means they came from the
		// installed apps.
		Logger.logInfo("Apps" + ((uids!=null && uids.length>0) ? "1" : "2") + Arrays.toString(appsUid.toArray()));
		return appsUid;
	}

	/**
	 * Deletes every row of the three usage tables. Returns true only if at least one row was
	 * deleted in total.
	 */
	public static boolean clearDataUsage(){
		boolean result = true;
		int rowsUpdated = -1;
		NixSQLiteConnector sqlConnector;
		SQLiteDatabase mDatabase = null;
		try{
			sqlConnector = NixSQLiteConnector.getSqlConnector();
			if(sqlConnector == null)
				return false;

			mDatabase = sqlConnector.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(DataUsageUtil.COL_SYNC_STAUTUS, DataUsageUtil.SYNCED);
			// A where clause of "1" makes delete return the number of removed rows. Starting from
			// count - 1 keeps the result at -1 when nothing was deleted or the first delete
			// failed. For example, 0 - 1 + 0 + 0 = -1 gives false, and 2 - 1 + 0 + 1 = 2 gives
			// true.
			rowsUpdated = mDatabase.delete("DeviceDataUsage", "1",null) - 1;
			rowsUpdated += mDatabase.delete("AppsDataUsage", "1", null);
			rowsUpdated += mDatabase.delete(TotalDataUsageTable.TABLE_NAME, "1", null);
			//Resetting to force inserting of broadcast and to load cache in Settings
			Settings.lastDataUsageSyncTime(DataUsageUtil.DEFAULT_ID);
		}catch (Exception e) {Logger.logError(e);
		}finally{NixSQLiteConnector.closeSQLiteDatabase(mDatabase);}
		if(rowsUpdated <= -1){
			result = false;
		}
		return result;
	}

	/**
	 * Prunes old rows and marks the remaining unsynced rows as synced. As in clearDataUsage, the
	 * -1 offset makes the result true only if at least one row was deleted or updated.
	 */
	public static boolean updateSyncStatus(){
		boolean result = true;
		NixSQLiteConnector sqlConnector;
		int rowsUpdated = -1;
		SQLiteDatabase mDatabase = null;

		try{
			sqlConnector = NixSQLiteConnector.getSqlConnector();
			if(sqlConnector == null)
				return false;
			mDatabase = sqlConnector.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(DataUsageUtil.COL_SYNC_STAUTUS, DataUsageUtil.SYNCED);

			//Delete data older than 3 months, in order to free up space in db
			rowsUpdated = mDatabase.delete("DeviceDataUsage", "et < ?",
					new String[]{String.valueOf(System.currentTimeMillis() - DataUsageUtil.THREEMONTHS_MILLISECS)}) - 1;
			//Update Sync status
			rowsUpdated += mDatabase.update("DeviceDataUsage", values, DataUsageUtil.COL_SYNC_STAUTUS + "=" + DataUsageUtil.UNSYNCED
					, null);

			//One day for the default policy, otherwise the configured refresh interval
			long refreshInterval = (DataUsagePolicySetting.dataUsageSettings != null && DataUsagePolicySetting.dataUsageSettings.isDefault) ? 
					DataUsageUtil.DAY_MILLISECS :Settings.dataUsageRefreshInterval();
			
			//Delete data older than four refresh intervals, in order to free up space in db
			//while keeping usage that was not sent because of failed or delayed syncs
			rowsUpdated += mDatabase.delete("AppsDataUsage", "et < ?",
					new String[]{String.valueOf(System.currentTimeMillis() - (refreshInterval * 4))});

			//Update Sync status
			rowsUpdated += mDatabase.update("AppsDataUsage",
					values, DataUsageUtil.COL_SYNC_STAUTUS + "=" + DataUsageUtil.UNSYNCED, null);

		}catch (Exception e){
			Logger.logError(e);
		}
		finally{NixSQLiteConnector.closeSQLiteDatabase(mDatabase);}

		if(rowsUpdated <= -1){
			result = false;
		}
		return result;
	}

	/**
	 * @param detailTable 
	 * @param presentDate
	 * @param refreshInterval
	 * @param isRPMTrue: whether a change of the roaming state is to be checked
	 * @return true if a new record has to be inserted
	 */
	public static boolean requireInsert(List<Long> detailTable, Calendar presentDate, long refreshInterval, boolean isRPMTrue){
		// With checkTimeGap false, the roaming check is skipped even when isRPMTrue is set.
		return requireInsert(detailTable, presentDate, refreshInterval,false, isRPMTrue);
	}
	/**
	 * @param detailTable 
	 * @param presentDate
	 * @param refreshInterval
	 * @param checkTimeGap
	 * @param isRPMTrue: whether a change of the roaming state is to be checked
	 * @return true if a new record has to be inserted
	 */
	public static boolean requireInsert(List<Long> detailTable, Calendar presentDate, long refreshInterval, 
			boolean checkTimeGap,boolean isRPMTrue){
		// detailTable index 1 holds the last record's time in milliseconds, index 2 its sync
		// status and index 3 its roaming flag as 0 or 1. A null element throws.
		boolean result = false;

		if(checkTimeGap && isRPMTrue){
			if(DataUsageUtil.isRoamingData(Settings.cntxt) != detailTable.get(3)){
				return true;
			}
		}
		// Elapsed time is measured from the current clock, not from presentDate.
		long diff = System.currentTimeMillis() - detailTable.get(1);

		Calendar lastDate = Calendar.getInstance();
		lastDate.setTimeInMillis(detailTable.get(1));
		long isyncedVal = detailTable.get(2);				
		
		boolean isbreachTimePeriod = (diff > refreshInterval);
		
		boolean isSynced = (isyncedVal == DataUsageUtil.SYNCED);
		
		//To check whether the Date is changed to new Date
		boolean isDayChanged = (presentDate.get(Calendar.DAY_OF_YEAR) != lastDate.get(Calendar.DAY_OF_YEAR)) ;
		// A synced last record always forces a new insert, as does passing the interval or a new
		// day. Only the day of year is compared, so the same date a year later counts as the same
		// day.
		if(isSynced ||  isbreachTimePeriod || isDayChanged){
			result  = true;
		}
		return result;
	}
	
	/**
	 * Check if the Data is coming on Roaming
	 * @param context
	 * @return 1 - connected else 0
	 */
	public static int isRoamingData(Context context){
		// With no active network the call throws inside the try and yields 0, which reads as not
		// roaming.
		int isRoaming = 0;
		try{
			ConnectivityManager connectivityManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			isRoaming = connectivityManager.getActiveNetworkInfo().isRoaming() ? 1	: 0;
		}catch(Throwable t){
			Logger.logError(t);
		}
		return isRoaming;
	}
}
