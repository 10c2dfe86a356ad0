package com.zallaren.remote42.rsp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Remote-support context and handler.
 */
public class Utility {

	public static Context context;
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
}
