package com.zenvetra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

public class NetworkStateReceiverTest extends AgentTest {

	@SuppressWarnings("deprecation")
	private static int addNetwork(WifiManager wifiManager, String ssid, int priority, boolean secure) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.priority = priority;
		config.allowedKeyManagement.set(secure ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
		return wifiManager.addNetwork(config);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void networkBelowTheMinimumSecurityIsDisabledAndASecureOneKept() throws Exception {
		Context context = NixApplication.getAppContext();
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int open = addNetwork(wifiManager, "Lobby", 5, false);
		int secure = addNetwork(wifiManager, "Office", 3, true);
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSSID("Lobby");
		shadowOf(connected).setNetworkId(open);
		shadowOf(wifiManager).setConnectionInfo(connected);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Settings.IsStarted("true");
		Settings.sharedPref.importNewSettings(Collections.singletonMap("minimumWifiSecurity", 2));

		new NetworkStateReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		assertTrue(eventually(() -> !shadowOf(wifiManager).isNetworkEnabled(open) && shadowOf(wifiManager).isNetworkEnabled(secure)));
		assertFalse(shadowOf(wifiManager).getLastEnabledNetwork().second);
	}
}
