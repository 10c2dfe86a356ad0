/*
 * Posts and cancels notifications by id through NotificationManager. sendNotification builds a
 * notification with the app icon, an optional title, text and subtext, and a tap action that
 * launches the given intent. Posting again with the same id replaces the earlier notification, and
 * cancelNotification removes it by that id.
 */
package com.zenvetra.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenvetra.R;

public class NotificationHelper 
{
	public static int EMAIL_CONFIGURATION=5555;
	
	public static void sendNotification(Context context , int NotificationId , boolean ongoing , String title , String content, String subText ,Intent intent)
	{
		try
		{
			//notification
			NotificationCompat.Builder mBuilder ;
			mBuilder = new NotificationCompat.Builder(context);
			
			mBuilder.setSmallIcon(R.drawable.icon);
			
			// CLEAR_TASK together with NEW_TASK makes a tap start the target in a fresh task and
			// drops any activities already in that task. The caller's intent object itself gets
			// these flags.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT means that calls whose intents compare equal
			// share one PendingIntent, and the newest extras replace older ones, even across
			// different notification ids.
			PendingIntent contentIntent = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent); 
			
			mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon));
			if(null != title)
			{
				mBuilder.setContentTitle(title);
			}
			if(null != content)
			{
				mBuilder.setContentText(content);
			}
			if(null != subText)
			{
				mBuilder.setSubText(subText);
			}
			
			mBuilder.setOngoing(ongoing);
			NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			String channelId = "notification";
			// From Android O a notification without a channel is not shown, so one channel with id
			// and name "notification" is set at high importance. Creating it again with the same
			// id keeps the existing channel.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				mBuilder.setChannelId(channelId);
				NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId,
						NotificationManager.IMPORTANCE_HIGH);
				if(mNotifyMgr != null)
					mNotifyMgr.createNotificationChannel(notificationChannel);
			}
			mNotifyMgr.notify(NotificationId, mBuilder.build());
		}catch (Exception e) 
		{
			Logger.logError(e);
		}
	}
	
	public static void cancelNotification(Context context , int NotificationId)
	{
		try
		{
			NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyMgr.cancel(NotificationId);
		}catch (Exception e) 
		{
			Logger.logError(e);
		}
	}
}
