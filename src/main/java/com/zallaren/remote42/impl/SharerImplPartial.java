package com.zallaren.remote42.impl;

import android.os.Handler;
import android.os.Looper;

/**
 * The remote-support screen sharer. Its handler lives on the main looper.
 */
public class SharerImplPartial {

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
