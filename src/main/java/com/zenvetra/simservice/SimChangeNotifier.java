package com.zenvetra.simservice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.zenvetra.Enumerators;
import com.zenvetra.Settings;
import com.zenvetra.XmlCreator;
import com.zenvetra.send.QueuedJob;
import com.zenvetra.utils.Logger;

/**
 * Tells the server when the device's SIM changes.
 */
public class SimChangeNotifier {

	/**
	 * The SIM's subscriber id; "Unknown" without a SIM or the phone permission.
	 */
	public static String getSubscriberId() {
		try {
			if (Settings.cntxt.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				String id = ((TelephonyManager) Settings.cntxt.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
				if (id != null && id.length() > 0) {
					return id;
				}
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
		return "Unknown";
	}

	/**
	 * Sends the new subscriber id once when it differs from the one last seen.
	 */
	public static void checkAndSendSimChangeNotification() {
		String current = getSubscriberId();
		String last = Settings.lastSubscriberId();
		if (!current.equals(last)) {
			Settings.lastSubscriberId(current);
			if (last != null) {
				new QueuedJob(XmlCreator.GetSimChangeXml(current), "SimChange", Enumerators.JOB_POLICY.MILK).send(null);
			}
		}
	}
}
