/*
 * Handles connectivity-change broadcasts. On each broadcast it first runs the Utility checks. When
 * a connected network is active, it may enforce a minimum Wi-Fi security level on a background
 * thread, then records the network name, asks PersistentConnection to reconnect, checks for SIM
 * changes and schedules delayed messages on the NixService main-thread handler. When connectivity
 * is lost it only schedules message 41, with no payload. Static helpers report the active
 * network's name and whether one is connected, and switch off Wi-Fi or Bluetooth when the
 * peripheral settings ask for it.
 */
package com.zenvetra;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;

import com.zallaren.common.tool.Util;
import com.zenvetra.importexport.ImportSettings;
import com.zenvetra.send.PersistentConnection;
import com.zenvetra.simservice.SimChangeNotifier;
import com.zenvetra.utils.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
    	 // All work is wrapped so that any exception is logged instead of leaving the receiver.
    	 try {
			Logger.logInfo("Connectivity Changed:" + intent.getAction());
			Utility.checkForceMobileData(context);
			Utility.checkNixService(context);
			Utility.checkNetworkState();

			if (activeConnection(context)) {
				String network = connectedNetwork(context);
				Logger.logInfo("Connectivity Gained! Network = " + network);

				// A minimum of 0 turns enforcement off, and enforcement also runs only while
				// Settings reports the agent as started.
				final int minimumWifiSecurity = Settings.minimumWifiSecurity();
				if(minimumWifiSecurity != 0 && Settings.isStarted()) {
					// The check sleeps for 2.5 seconds and makes repeated WifiManager calls, so it
					// runs on its own thread rather than on the receiver's.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							boolean isDisabled = false;
							// The active network is read again here, so the check acts on the
							// state at the time the thread runs.
							NetworkInfo nwInfo = ((ConnectivityManager) NixApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
							if (nwInfo != null && nwInfo.getType() == ConnectivityManager.TYPE_WIFI) {
								WifiManager wifiManager = (WifiManager) NixApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
								// Quotes are trimmed because getSSID wraps UTF-8 names in double
								// quotes while comparisons below use bare names.
								String connectedSSID = Util.trimDoubleQuotes(wifiManager.getConnectionInfo().getSSID());
								List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
								if(configuredNetworks != null) {
									// Sorts by descending priority, then ascending networkId. For
									// example, (priority 5, id 3), (2, 1) and (5, 7) sort to
									// (5,3), (5,7), (2,1).
									Collections.sort(configuredNetworks, new Comparator<WifiConfiguration>() {
										@Override
										public int compare(WifiConfiguration lhs, WifiConfiguration rhs) {
											if(lhs.priority < rhs.priority) {
												return 1;
											}
											else {
												if(lhs.priority > rhs.priority){
													return -1;
												}
												else {
													if(lhs.networkId < rhs.networkId) {
														return -1;
													}
													else {
														if(lhs.networkId > rhs.networkId) {
															return 1;
														}
														else {
															return 0;
														}
													}
												}
											}
										}
									});
								
								// Example with a minimum of 2: the connected network "Cafe" scores
								// 1, so it is disconnected and disabled. The next entry, "Office",
								// scores 3, and the connection id is now -1, so enableNetwork
								// connects to it and the loop ends. If the connected network meets
								// the minimum, the loop stops at once and changes nothing.
								for(WifiConfiguration config : configuredNetworks) {
									int score = Util.getWifiSecurity(config);
									String ssid = Util.trimDoubleQuotes(config.SSID);
									if(!isDisabled && connectedSSID.equals(ssid) && score >= minimumWifiSecurity) {
										//break if the connected network already meets the minimum security
										break;
									}
									else {
										if(score < minimumWifiSecurity && connectedSSID.equals(ssid)) {
											wifiManager.disconnect();
											wifiManager.disableNetwork(config.networkId);
											// The status is written back with updateNetwork so the
											// stored configuration also shows the network as
											// disabled.
											config.status = WifiConfiguration.Status.DISABLED;
											wifiManager.updateNetwork(config);
											Logger.logWarn("MinimumWifiSecurity => Disabling network - "+wifiManager.getConnectionInfo().getSSID());
											isDisabled = true;
										}
										else {
											if(wifiManager.getConnectionInfo().getNetworkId() == -1 && score >= minimumWifiSecurity) {
												wifiManager.enableNetwork(config.networkId, true);
												break;
											}
										}
									}
								}

								// If no network was connected by the walk, reconnect lets the
								// system pick from the remaining enabled networks.
								if(wifiManager.getConnectionInfo().getNetworkId() == -1) {
									wifiManager.reconnect();
								}
								
								try {
									Thread.sleep(2500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								// enableNetwork(id, true) disables every other network.
								// Re-enabling each qualifying network with false restores them
								// without forcing a switch.
								if(isDisabled) {
									for(WifiConfiguration config : configuredNetworks) {
										int score = Util.getWifiSecurity(config);
										if(score >= minimumWifiSecurity) {
											wifiManager.enableNetwork(config.networkId, false);
										}
									}
								}
								}
							}
						}
					}).start();
				}
				// The stored name is replaced only when it differs from the current one or is
				// still "Unknown".
				if (Settings.lastConnectedNetwork().equals("Unknown")
						|| !Settings.lastConnectedNetwork().equals(network)) {
					Settings.lastConnectedNetwork(network);

				}
				
				PersistentConnection.reconnectNow();
				SimChangeNotifier.checkAndSendSimChangeNotification();
				if(NixService.mainThreadHandler != null) {
					// Each code is removed before it is sent again, so bursts of broadcasts leave
					// one pending copy: 42 after 5 s, 37 after 20 s and 41 after 10 s from the
					// latest broadcast.
					Message msg = Message.obtain(NixService.mainThreadHandler, 42);
					NixService.mainThreadHandler.removeMessages(42);
					NixService.mainThreadHandler.sendMessageDelayed(msg, 5 * 1000);

					msg = Message.obtain(NixService.mainThreadHandler, 37);
					NixService.mainThreadHandler.removeMessages(37);
					NixService.mainThreadHandler.sendMessageDelayed(msg, 20 * 1000);
				}

				if(NixService.mainThreadHandler != null) {
					Message msg = Message.obtain(NixService.mainThreadHandler, 41);
					// On gain, message 41 carries the network name; on loss it is sent with no
					// obj.
					msg.obj = network;
					NixService.mainThreadHandler.removeMessages(41);
					NixService.mainThreadHandler.sendMessageDelayed(msg,10 * 1000);
				}
				
				// The startup import needs a mounted SD card and a running service. Clearing the
				// flag afterwards means later connectivity gains skip it.
				if (SDCardMountReciver.isSdcardMounted()
						&& (NixService.service != null && NixService.service.checkImportOnConnectivityGain)) {
					ImportSettings.checkImportAtStartUp(context);
					NixService.service.checkImportOnConnectivityGain = false;
				}
			} else {

				if(NixService.mainThreadHandler != null) {
					Message msg = Message.obtain(NixService.mainThreadHandler, 41);
					NixService.mainThreadHandler.removeMessages(41);
					NixService.mainThreadHandler.sendMessageDelayed(msg,10 * 1000);
				}
				
				Logger.logInfo("Connectivity Lost!");

			}
			// Runs after both gain and loss.
			ConnectionSettings.checkTransportConnection();
		} catch (Exception e) {
			Logger.logError(e);
		}

			Logger.logExitingOld();

			
		 }

	 
	/**
	 * Acts only when both EnforcePeripheralSettings and DisableWiFi parse as "true";
	 * Boolean.parseBoolean treats any other text, null included, as false.
	 */
	public static void disableWifi() {
		try {
			Logger.logEnteringOld();

			boolean bEnable = Boolean.parseBoolean(Settings
					.EnforcePeripheralSettings())
					&& Boolean.parseBoolean(Settings.DisableWiFi());

			if (bEnable) {
				Object objWifi = Settings.cntxt
						.getSystemService(Context.WIFI_SERVICE);
				if (objWifi != null) {
					WifiManager wifi = (WifiManager) objWifi;
					if (wifi.isWifiEnabled())
						wifi.setWifiEnabled(false);
				}
			}

		} catch (Exception e) {
			Logger.logError(e);
		}

		Logger.logExitingOld();

	}

	public static void diableBluetooth() {
		try {
			Logger.logEnteringOld();

			boolean bEnable = Boolean.parseBoolean(Settings
					.EnforcePeripheralSettings())
					&& Boolean.parseBoolean(Settings.DisableBluetooth());

			if (bEnable) {
				// Prepares a Looper for the calling thread if it has none before BluetoothAdapter
				// is used.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
				if (ba.isEnabled()) {

					ba.disable();
				}
			}

		} catch (Exception e) {
			Logger.logError(e);
		}

		Logger.logExitingOld();

	}

	/**
	 * Returns the raw, still-quoted SSID on Wi-Fi, the subscriber id for other network types, and
	 * "Unknown" when nothing is active. onReceive stores this value as the last connected network.
	 */
	public static String connectedNetwork(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork != null) {

			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				return wifiManager.getConnectionInfo().getSSID();
			} else
				return SimChangeNotifier.getSubscriberId();
		}

		return "Unknown";
	}

	/**
	 * Checks whether the phone is connected to any any type of connection
	 * (mobile data/wi-fi)
	 * 
	 * @param context
	 *            Context
	 * @return true if there is a connected active network
	 */
	public static boolean activeConnection(Context context) {
		try {
			Logger.logEnteringOld();

			ConnectivityManager connectivityManager =

			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Returns false when no network is active, when the active one is not connected, or
			// when any exception occurs.
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info == null)
				return false;

			if (!info.isConnected())
				return false;
			return true;
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		} finally {
			Logger.logExitingOld();

		}
	}

}
