package com.zenvetra.ix;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Screen capture for remote support. Its handler lives on the main looper.
 */
public class ScreenCaptureService extends Service {

	private static Handler handler;

	/**
	 * Creates the handler on the main looper when it is missing.
	 */
	public static boolean isHandlerInitialized() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler != null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
