package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallaren.common.tool.Logger;

/**
 * Receives the wipe device alarm and wipes the device data.
 *
 */
public class WipeDeviceAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logEntering();
		try{
			// The stored wipe time is cleared first, so it is reset even if WipeData throws.
			Settings.wipeDeviceTimeInDate(0L);
			NixDeviceAdmin.WipeData();
		} catch(Exception ex){
			Logger.logError(ex);
		}
		Logger.logExiting();
	}

}
