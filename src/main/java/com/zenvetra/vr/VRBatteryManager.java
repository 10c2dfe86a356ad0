/*
 * Turns a battery broadcast into a status label and a percentage and passes both to
 * MainFrmGallery.updateBatteryUI. Statuses other than charging and not charging give an empty
 * label, and any exception is logged.
 */
package com.zenvetra.vr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zenvetra.utils.Logger;

public class VRBatteryManager extends BroadcastReceiver {

    public VRBatteryManager() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Scale defaults to -1, so a missing value fails the scale > 0 check below.
            int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int iStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            String batteryStatus = "";
            if (iStatus == BatteryManager.BATTERY_STATUS_CHARGING)
                batteryStatus = "Charging";

            if (iStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
                batteryStatus = "Not Charging";
            // 1 is the fallback when the level or scale can't be used. For example, level 45 and
            // scale 50 give 45*100/50 = 90, and integer division truncates 1 of 3 to 33.
            int batteryPercent = 1;
            if (batteryLevel >= 0 && batteryScale > 0) {
                batteryPercent = (batteryLevel * 100 / batteryScale);
            }
            MainFrmGallery.updateBatteryUI(batteryStatus, batteryPercent);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
