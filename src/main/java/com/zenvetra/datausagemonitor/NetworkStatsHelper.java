/*
 * Reads how many bytes one uid has received or sent, taking the totals from the platform's network
 * statistics service. The uid is fixed at construction, and four public getters pick mobile or
 * Wi-Fi and the direction. All four call getDataUsage, which sums the matching summary buckets
 * from time 0 up to now. The mobile getters also pass the SIM subscriber id.
 */
package com.zenvetra.datausagemonitor;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zallaren.common.tool.PermissionsHelper;
import com.zenvetra.NixApplication;
import com.zenvetra.Utility;
import com.zenvetra.utils.Logger;

@TargetApi(Build.VERSION_CODES.M)
public class NetworkStatsHelper {
	
	NetworkStatsManager networkStatsManager;
	int packageUid;
	
	public NetworkStatsHelper(NetworkStatsManager networkStatsManager, int packageUid) {
		this.networkStatsManager = networkStatsManager;
		this.packageUid = packageUid;
	}
	
	public long getPackageRxBytesMobile(Context context) {
		return getDataUsage(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context, ConnectivityManager.TYPE_MOBILE), true);
	}
	
	public long getPackageTxBytesMobile(Context context) {
		return getDataUsage(ConnectivityManager.TYPE_MOBILE, getSubscriberId(context, ConnectivityManager.TYPE_MOBILE), false);
	}

	public long getPackageRxBytesWifi() {
		return getDataUsage(ConnectivityManager.TYPE_WIFI, "", true);
	}
	
	public long getPackageTxBytesWifi() {
		return getDataUsage(ConnectivityManager.TYPE_WIFI, "", false);
	}

	/**
	 * Returns the subscriber id only for mobile when the phone permission is granted, and an empty
	 * string otherwise or when the lookup throws; the Wi-Fi getters pass an empty string directly.
	 */
	private String getSubscriberId(Context context, int networkType) {
        try {
            if (networkType == ConnectivityManager.TYPE_MOBILE && PermissionsHelper.isPhonePermissionGranted(context)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getSubscriberId();
            }
        } catch (Throwable t) {
        	Logger.logError(t);
        }
        return "";
    }
	private long getDataUsage(int networkType, String subscriberId, boolean isReceived) {
		long dataUsage = 0;
		// Without usage access the query is skipped and the result stays 0, as it does when
		// anything in the query throws.
		if (Utility.isUsageAccessSettingsEnabled(NixApplication.getAppContext())) {
			try {
				// A start of 0 and an end of now cover all recorded history, so the value is a
				// running total, not a delta.
				NetworkStats networkStats = networkStatsManager.querySummary(networkType, subscriberId, 0, System.currentTimeMillis());
				// Only buckets whose uid equals packageUid add to the sum, for example 100 and 50
				// received bytes in two buckets give 150.
				do {
					NetworkStats.Bucket bucket = new NetworkStats.Bucket();
					networkStats.getNextBucket(bucket);
					int uid = bucket.getUid();
					if (uid == packageUid) {
						dataUsage += isReceived ? bucket.getRxBytes() : bucket.getTxBytes();
					}
				} while (networkStats.hasNextBucket());
				networkStats.close();
			} catch (Throwable t) {
				Logger.logError(t);
			}
		}
		return dataUsage;
	}
}
