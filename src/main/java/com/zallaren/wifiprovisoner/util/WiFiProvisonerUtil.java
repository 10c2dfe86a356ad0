package com.zallaren.wifiprovisoner.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.zallaren.common.tool.Logger;
import com.zallaren.wifiprovisoner.WiFiNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Configures the Wi-Fi networks of imported settings on the device.
 */
public class WiFiProvisonerUtil {

	private static Context context;
	private static final List<WiFiNetwork> networks = new ArrayList<WiFiNetwork>();

	public static void setContext(Context context) {
		WiFiProvisonerUtil.context = context;
	}

	private static WifiManager wifiManager() {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static void clearWiFiNetworkList() {
		networks.clear();
	}

	@SuppressWarnings("deprecation")
	public static void clearAllSavedWiFiNetworkList() {
		List<WifiConfiguration> saved = wifiManager().getConfiguredNetworks();
		if (saved != null) {
			for (WifiConfiguration config : saved) {
				wifiManager().removeNetwork(config.networkId);
			}
			wifiManager().saveConfiguration();
		}
	}

	public static void addWiFiNetworkInfo(String ssid, String password, String securityType) {
		WiFiNetwork network = new WiFiNetwork();
		network.setSSID(ssid);
		network.setPassword(password);
		network.setSecurityType(securityType);
		networks.add(network);
	}

	/**
	 * Adds each listed network: security type WEP, WPA (any WPA/WPA2 personal) or open.
	 */
	@SuppressWarnings("deprecation")
	public static void processWiFiList() {
		for (WiFiNetwork network : networks) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + network.getSSID() + "\"";
			String type = network.getSecurityType() == null ? "" : network.getSecurityType().toUpperCase();
			if (type.contains("WEP")) {
				config.wepKeys[0] = "\"" + network.getPassword() + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			} else if (type.contains("WPA")) {
				config.preSharedKey = "\"" + network.getPassword() + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			} else {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
			int id = wifiManager().addNetwork(config);
			wifiManager().enableNetwork(id, false);
			Logger.logInfo("Added Wi-Fi network " + network.getSSID() + " as " + id);
		}
		wifiManager().saveConfiguration();
	}
}
