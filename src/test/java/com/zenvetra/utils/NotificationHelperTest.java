package com.zenvetra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	@Test
	public void notificationIsPostedAndCancelled() {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationHelper.sendNotification(context, NotificationHelper.EMAIL_CONFIGURATION, true, "Mail", "Account configured", "Nix",
				new Intent(Intent.ACTION_MAIN));

		assertEquals("Mail", shadowOf(shadowOf(manager).getNotification(NotificationHelper.EMAIL_CONFIGURATION)).getContentTitle());
		NotificationHelper.cancelNotification(context, NotificationHelper.EMAIL_CONFIGURATION);
		assertNull(shadowOf(manager).getNotification(NotificationHelper.EMAIL_CONFIGURATION));
	}
}
