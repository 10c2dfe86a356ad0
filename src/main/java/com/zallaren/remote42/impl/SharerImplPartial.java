package com.zallaren.remote42.impl;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;

/**
 * The remote-support screen sharer. Its handler lives on the main looper.
 */
public class SharerImplPartial {

	private static Handler handler;
	/**
	 * Opens the agent's database for the sharer.
	 */
	public static Constructor<?> connectorConstructor;

	public static void setConnectorConstructor(Constructor<?> constructor) {
		connectorConstructor = constructor;
	}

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
