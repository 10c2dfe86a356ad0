package com.zenvetra.datausagemonitor;

import android.Manifest;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;

import com.zallaren.common.tool.FileHelper;
import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;
import com.zenvetra.NixApplication;
import com.zenvetra.db.NixSQLiteConnector;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * This class is used to keep application datausage
 */

public class DataUsage
{
	public int uid					= -1;
	public String packageName		= "";
	public boolean isForegroundApp	= false;
	
	//Used to keep latest Total Data Usage
	public long totalSentBytes		= 0;
	public long totalReceivedBytes	= 0;
	
	//This is the actual value which will be pushed to server
	public long receivedBytes		= 0;
	public long sentBytes  			= 0;
	
	public long previousBootupTime	= -1;
	public long bootupTime			= -1;
	public boolean isDeviceRebooted = false;
	// The totals came from NetworkStatsManager, whose history outlasts a reboot.
	public boolean isFromNetworkStats = false;
	
	public long previousTotalSentBytes		= 0;
	public long previousTotalReceivedBytes	= 0;
	
	/**
	 * @param uid Application UID
	 * @param foregroundApplication Package name of the foreground application
	 */
	DataUsage(int uid, String foregroundApplication)
	{
		  
		// this.uid is still -1 here. Any uid other than -1 takes the per-app path, while uid -1
		// takes device-wide totals and leaves packageName empty.
		if(uid != this.uid)
		 {
			 this.uid	= uid;
			 
			 try 
			 {
				 
				 // Sources are tried in order: TrafficStats, then the /proc/uid_stat files, then
				 // NetworkStatsManager on API 23 and up. Each later source is used only while both
				 // totals are still zero or negative.
				 totalReceivedBytes	= TrafficStats.getUidRxBytes(uid);
				 totalSentBytes		= TrafficStats.getUidTxBytes(uid);
				 
				 // Fall back to /proc/uid_stat when TrafficStats reports nothing
				 if ( totalReceivedBytes <= 0 && totalSentBytes <= 0)
				 {
					 File receivedFile	= new File("/proc/uid_stat/" + String.valueOf(uid),"tcp_rcv");
					 File sentFile		= new File("/proc/uid_stat/" + String.valueOf(uid),"tcp_snd");
					 
					 // A missing file gives -1. Non-numeric content throws, which is logged, and
					 // the totals keep whatever was read up to that point.
					 totalReceivedBytes	= FileHelper.ReadFile(receivedFile.getPath())	!= null? Long.valueOf(FileHelper.ReadFile(receivedFile.getPath())) : -1;
					 totalSentBytes		= FileHelper.ReadFile(sentFile.getPath()) 		!= null? Long.valueOf(FileHelper.ReadFile(sentFile.getPath())) : -1;
					 
					 // On API level 23 and above, consider network stats
					 if(totalReceivedBytes <= 0 && totalSentBytes <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					 {
						 NetworkStatsManager networkStatsManager =  (NetworkStatsManager) NixApplication.getAppContext().getSystemService(Context.NETWORK_STATS_SERVICE);
						 NetworkStatsHelper networkStatsHelper = new NetworkStatsHelper(networkStatsManager,this.uid);
						 totalReceivedBytes = (networkStatsHelper.getPackageRxBytesMobile(NixApplication.getAppContext())+ networkStatsHelper.getPackageRxBytesWifi());
						 totalSentBytes =  (networkStatsHelper.getPackageTxBytesMobile(NixApplication.getAppContext())+ networkStatsHelper.getPackageTxBytesWifi());
						 isFromNetworkStats = true;
						 
					 }
				 }
			 }
			 catch( Throwable th)
			 {
				 Logger.logError(th);
			 }
			 
			 // This runs even when reading the counters failed.
			 updatePackageNameFromUID(uid, foregroundApplication);
		}
		else 
		{
			totalReceivedBytes = TrafficStats.getTotalRxBytes();
			totalSentBytes = TrafficStats.getTotalTxBytes();
		}
		
		// With no stored row for the uid, the previous totals stay 0 and previousBootupTime stays
		// -1.
		updatePreviousDataUsage(uid);
		
		// Wall-clock time of boot. For example, now 1,000,000 ms minus 400,000 ms since boot gives
		// 600,000.
		bootupTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		isDeviceRebooted = DataUsageUtil.isDeviceRebooted(previousBootupTime, bootupTime);
		
		// Case 1 : If device is rebooted and the totals restart at boot (below api level 23, or not from network stats) reset sent and received bytes with total sent and received
		if(isDeviceRebooted && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !isFromNetworkStats))
		{
			// The counters start again at boot, so the whole total counts as new usage.
			sentBytes 		= totalSentBytes;
			receivedBytes 	= totalReceivedBytes;
		}
		// Case 2 : Otherwise, if neither total has shrunk, take the increase since the stored totals
		else if(previousTotalSentBytes <= totalSentBytes && previousTotalReceivedBytes <= totalReceivedBytes)
		{
			// For example, 500 stored sent bytes and 800 now gives 300. If either total shrank,
			// both deltas stay 0.
			sentBytes = totalSentBytes - previousTotalSentBytes;
			receivedBytes = totalReceivedBytes - previousTotalReceivedBytes;			
		}
	}
	
	/**
	 * This Method is used to load the sent and received bytes stored since bootup for an application
	 */
	private void updatePreviousDataUsage( int uid)
	{
		// The cursor and database are closed in finally. With no connector, the previous values
		// keep their defaults.
		SQLiteDatabase db = null;
		Cursor	c = null;
		
		try 
		{		
			NixSQLiteConnector dbHelper = NixSQLiteConnector.getSqlConnector();
			if(dbHelper == null)
			{
				return;
			}
				
			db = dbHelper.getReadableDatabase();
				
			c = db.query("TotalDataUsage", new String[]{"rx_bytes_since_bootup","tx_bytes_since_bootup","bootuptime"}, "uid = ?" , new String[]{Long.toString(uid)} , null, null, null);
				
			if(c!= null && c.moveToFirst())
			{
				previousTotalReceivedBytes = c.getLong(c.getColumnIndex("rx_bytes_since_bootup"));					
				previousTotalSentBytes	   = c.getLong(c.getColumnIndex("tx_bytes_since_bootup"));
				
				previousBootupTime		   = c.getLong(c.getColumnIndex("bootuptime"));
			}
		}
		catch (Throwable th) 
		{
			Logger.logError(th);
		}
		finally
		{
			Util.closeCursor(c);
			Util.closeDb(db);
		}
	}
	
	/**
	 * This method is used to update Application Name when application has multiple packages associated with single UID
	 * 
	 * @param applicationUID
	 * @param foregroundApplication
	 */
	 private void updatePackageNameFromUID(int applicationUID, String foregroundApplication)
	{
		// With several packages, a foreground match sets packageName, but the loop goes on. The
		// first package with the INTERNET permission or a launch intent then wins and ends the
		// loop. If none qualifies, packageName stays as the foreground match or "".
		String[] packages = NixApplication.getAppContext().getPackageManager().getPackagesForUid(applicationUID);

		if(packages != null)
		{
			//It would be very rare but just consider all scenarios, if it has multiple packages
			if( packages.length > 1)
			{
				 for(String applicationPackage : packages)
				 {
						//Note: It would be very rare but lets consider each use case.
						if(!Util.isNullOrWhitespace(applicationPackage) && !Util.isNullOrWhitespace(foregroundApplication) && foregroundApplication.equalsIgnoreCase(applicationPackage))
						{
							isForegroundApp	= true;
							packageName		= applicationPackage;
						}
						
						boolean hasInternetPermission	= false;
						boolean hasLaunchFlag			= false;
						
						try 
						{
							PackageInfo pi	= NixApplication.getAppContext().getPackageManager().getPackageInfo(applicationPackage, PackageManager.GET_PERMISSIONS);
							String[] permissions = pi.requestedPermissions;
							
							if(permissions != null && permissions.length > 0)
							{
								List<String> requiredPermissions = Arrays.asList(permissions);
								if( requiredPermissions != null && requiredPermissions.contains(Manifest.permission.INTERNET))
								{
									hasInternetPermission = true;
								}
							}
						} 
						catch (Throwable th)
						{
							Logger.logError(th);
						}
						
						if(hasInternetPermission ||  (NixApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(applicationPackage) != null))
						{
							hasLaunchFlag = true;
						}
						
						
						if(hasInternetPermission  || hasLaunchFlag )
						{
							packageName = applicationPackage;
							break;
						}
				 }
			}
			else if( packages.length == 1)
			{
				packageName	= packages[0];
				//Note: It would be very rare but lets consider this use case.
				if(!Util.isNullOrWhitespace(packageName) && !Util.isNullOrWhitespace(foregroundApplication) && foregroundApplication.equalsIgnoreCase(packageName))
				{
					isForegroundApp	= true;
				}
			}
		}
		else
		{
			// With no packages for the uid, usage is reported as "android", or as "Tethering" for
			// uid -5.
			packageName = "android";
			
			if( uid == -5)
				packageName = "Tethering";
			
		}
	}
	
	@Override
	public String toString() {
		return String.valueOf(uid);
	}
}
