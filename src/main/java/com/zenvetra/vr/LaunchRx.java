/*
 * Answers the launch broadcast whose action is checked below by starting the HOME activity in a
 * new task.
 */
package com.zenvetra.vr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.utils.Logger;

/**
 * LaunchRx
 * Broadcast receiver catch the Launch Intent and then Respond with the HOME Intent.
 */

public class LaunchRx extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The action is compared ignoring case.
        if(intent.getAction().equalsIgnoreCase("com.oculus.vrshell.intent.action.LAUNCH"))
        {
            Intent startHomeIntent = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK is needed because a receiver's context is not an activity; SINGLE_TOP
            // reuses the home activity if it is already on top.
            startHomeIntent.addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Logger.logInfo("inside LaunchRx -> onReceive()");
            context.startActivity(startHomeIntent);
        }
    }
}
