/*
 * On each broadcast it checks whether NixService's long-poll connection thread is running and, if
 * not, restarts the service through Utility.initiateNixService. Two static counters track how
 * often the receiver fired and how often it restarted the service, for logging only.
 */
package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.utils.Logger;

public class WakeAlarm extends BroadcastReceiver {

    public static Context context;
    public static int countCalledOnReceive = 0, countCalledOnService = 0;
    public static String PACKAGE_NAME;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logInfo("OnRecive of WakeAlarm call no:"+countCalledOnReceive);
        countCalledOnReceive++;
        // Three cases trigger a restart: no connection object, a connection without a thread, or a
        // thread that has ended; short-circuit evaluation keeps getThread from being called on
        // null.
        if (NixService.longPollConnection == null || NixService.longPollConnection.getThread() == null || !NixService.longPollConnection.getThread().isAlive()) {
            Logger.logInfo("Long Poll connection  thread is either not alive or null");
            OnServiceKilled(context, intent);
            // Incremented after OnServiceKilled, so the log inside it shows the earlier count: on
            // the first restart it logs 0, and the next line logs 1.
            countCalledOnService ++;
            Logger.logInfo("OnServiceKilled call no: "+countCalledOnService);
        }
    }


    public static void OnServiceKilled(Context context, Intent intent) {
        Logger.logInfo("Starting the NixService again from wakealarm");
        Utility.initiateNixService();
        Logger.logInfo("OnServiceKilled execution no: "+ countCalledOnService);
    }
}
