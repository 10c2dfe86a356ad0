/*
 * Runs a background loop that samples app and device data usage, uploads it as a queued job once
 * the sync interval has passed, and checks the data usage policy. The static dataUsageMonitor must
 * point to this thread before it starts, because run loops only while this is that instance.
 * stopDataUsageMonitor clears that field and interrupts the sleep to end the loop. The static
 * syncDataUsage also reads the refresh interval from that instance unless forceSync is true.
 */
package com.zenvetra.datausagemonitor;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;
import com.zenvetra.Enumerators;
import com.zenvetra.Settings;
import com.zenvetra.TimeChangeReceiver;
import com.zenvetra.XmlCreator;
import com.zenvetra.send.QueuedJob;

public class DataUsageMonitor extends Thread
{
	public static DataUsageMonitor dataUsageMonitor;
	
	private int DEVICE_UID 					= -1;
	private boolean keepRunning 			= false;

	private long dataUsageRefreshInterval 	= 5*60*1000;		// 5 Minutes ( Default is 5 Minutes )
	
	//Sync Interval
	private static long dataUsageSyncInterval = 1000*60*60*24;
	/**
	 * These static defaults hold only until a monitor is constructed, because the constructor
	 * replaces them with values from Settings.
	 */
	private static long dataUsageInsertInterval = 1000*60*60*24;
	
	public DataUsageMonitor()
	{
		setName("DataUsageMonitor");
		keepRunning				= true;
		
		dataUsageSyncInterval	= Settings.dataUsageSyncInterval();
		dataUsageRefreshInterval= Settings.dataUsageRefreshInterval();
		dataUsageInsertInterval	= Settings.dataUsageInsertInterval();
	}
	
	public void stopDataUsageMonitor()
	{
		keepRunning = false;
		
		try
		{
			this.interrupt();
		}
		catch(Exception e) {
			Logger.logError(e);
		}
		
		dataUsageMonitor = null;
	}
	
	@Override
	public void run()
	{
		// The loop also ends when the device ID is blank.
		while(keepRunning && this == dataUsageMonitor && !Util.isNullOrWhitespace(Settings.DeviceID()))
		{
			try
			{
 				syncDataUsage();
 				Logger.logInfo("#4 checkDataUsage");
				DataUsagePolicy.checkDataUsage();
			}
			catch(Throwable e) {
				Logger.logError(e);
			}
			try
			{
				// An interrupt from stopDataUsageMonitor lands here and is only logged; the loop
				// condition then ends the thread.
				Thread.sleep(dataUsageRefreshInterval);
			}
			catch(Throwable e) {
				Logger.logError(e);
			}
		}
	}
	
	/**
	 * Syncs DataUsage to server
	 */
	protected void syncDataUsage()
	{
		syncDataUsage(false, "");
	}
	
	/**
	 * Syncs DataUsage to server
	 */
	public static synchronized void syncDataUsage(boolean forceSync, String xmlInput)
	{
		Logger.logInfo("#1 checkDeviceDataUsage ForceSync:"+forceSync+"Thread Details:"+Thread.currentThread().getName()+":"+Thread.currentThread().getId());
		
		// Throttles sampling: a call within the refresh interval of the last update does nothing.
		if(!forceSync && System.currentTimeMillis() - Settings.lastDataUsageUpdateTime() < dataUsageMonitor.dataUsageRefreshInterval)
		{
			Logger.logInfo("#1 checkDeviceDataUsage called before 5 mins will be ignoring update of datausage");
			return;
		}
		
		Settings.lastDataUsageUpdateTime(System.currentTimeMillis());
		

		AppsDataUsageTable.checkAppsDataUsage(dataUsageInsertInterval);
		DeviceDataUsageTable.checkDeviceDataUsage(dataUsageInsertInterval);
		// The boot time is stored again with this sample, so a manual time change no longer hides a
		// reboot from the next one.
		TimeChangeReceiver.isDeviceTimeChangedManually = false;
		
		long lastSyncTime = Settings.lastDataUsageSyncTime();
		// A last sync time in the future, as after the clock is set back, also triggers a sync.
		// With a 24-hour interval, a last sync 25 hours ago qualifies.
		if(forceSync || System.currentTimeMillis() - lastSyncTime >= dataUsageSyncInterval || lastSyncTime > System.currentTimeMillis())
		{
			//Skip the first sync when no data usage has been recorded yet
			if(!forceSync && lastSyncTime <= 0 && DeviceDataUsageTable.getTotalDataUsage() <= 0)
			{
				Logger.logInfo("#syncDataUsage ignored");
				return;
			}
		
			
			String dataUsageXML = XmlCreator.getDataUsageXML(xmlInput);
			
			
			//Send To Server
			if(!Util.isNullOrWhitespace(dataUsageXML) )
			{
				QueuedJob queuedJob = new QueuedJob(dataUsageXML, "DATAUSAGE", Enumerators.JOB_POLICY.WINE);
				queuedJob.send(null);
				
				//Update the sync status of the data usage records
				DataUsageUtil.updateSyncStatus();
				
				// The sync time advances only when XML was queued, so an empty XML is retried on
				// the next pass.
				Settings.lastDataUsageSyncTime(System.currentTimeMillis());
				
				Logger.logInfo("#syncDataUsage forceSync :"+forceSync+"  lastSyncTime :"+lastSyncTime+"  dataUsageSyncInterval in millsecs : "+ dataUsageSyncInterval +"  Current Time in Millis "+System.currentTimeMillis());
				Logger.logInfo("#syncDataUsage =>  "+dataUsageXML);
			}
		}
	}
}
