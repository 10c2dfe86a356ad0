package com.zenvetra.datausagemonitor;

import android.net.TrafficStats;
import android.os.SystemClock;

import com.zallaren.common.tool.Logger;

public class DeviceDataUsage{
	public long bootupTime = DataUsageUtil.DEFAULT_ID, totalSentBytes = 0, totalReceivedBytes = 0, 
			sentBytes = 0, receivedBytes = 0;
	public boolean isDeviceRebooted = false;

	DeviceDataUsage(){}
	
	DeviceDataUsage(DeviceDataUsage prevTotalDataUsageInfo){
		totalReceivedBytes = TrafficStats.getTotalRxBytes();
		totalSentBytes = TrafficStats.getTotalTxBytes();

		// Boot time is the wall clock minus the time since boot, e.g. 1,700,000,000,000 -
		// 3,600,000 = 1,699,996,400,000.
		bootupTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		isDeviceRebooted = DataUsageUtil.isDeviceRebooted(prevTotalDataUsageInfo.bootupTime,bootupTime); 

		if(!isDeviceRebooted){
			// Neither counter may have shrunk, otherwise the deltas stay 0. A previous value with no
			// stored record has zero totals, so all traffic since boot becomes the delta.
			if(prevTotalDataUsageInfo.totalSentBytes <= totalSentBytes && 
					prevTotalDataUsageInfo.totalReceivedBytes <= totalReceivedBytes){ //Device not Reboot
				sentBytes = totalSentBytes - prevTotalDataUsageInfo.totalSentBytes;
				receivedBytes = totalReceivedBytes - prevTotalDataUsageInfo.totalReceivedBytes;
			} else{
				/**Rare case happens could be Device datausage reset happened without reboot */
				Logger.logInfo("#DataUsage Something went wrong with device datausage reset happened without reboot");
			}
		}else  //If its device reboot
		{
			// Counters restart at zero on reboot, so the totals are the delta.
			sentBytes = totalSentBytes;
			receivedBytes = totalReceivedBytes;
		}
	}
}
