/*
 * Reacts to screen broadcasts: screen off force-stops the Watchdog polling thread, screen on calls
 * InstalledApplications.CheckAppLockThread, and any Throwable is logged rather than rethrown.
 */
package com.zenvetra.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallaren.common.tool.Logger;
import com.zenvetra.InstalledApplications;

public class WatchDogScreenOnOffRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			if(intent != null){
				if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
					Watchdog.stopMonitering(true);				
				}else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
					InstalledApplications.CheckAppLockThread();
				}
			}
			
		}catch(Throwable e ){
			Logger.logError(e);
		}
	}

}
