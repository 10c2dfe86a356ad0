package com.zenvetra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvetra.send.PersistentConnection;

/**
 * Which networks the agent may use to reach its server (Settings.getConnectionType()).
 */
public class ConnectionSettings {

	public static boolean isAllowedNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) Settings.cntxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		switch (Settings.getConnectionType()) {
		case 1:
			return info.getType() == ConnectivityManager.TYPE_WIFI;
		case 2:
			return info.getType() == ConnectivityManager.TYPE_MOBILE;
		default:
			return true;
		}
	}

	/**
	 * On a network the settings allow, the connection to the server is renewed at once.
	 */
	public static void checkTransportConnection() {
		if (isAllowedNetwork()) {
			PersistentConnection.reconnectNow();
		}
	}
}
