package com.zenvetra;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.zallaren.common.tool.SharedPreferences;
import com.zallaren.common.ui.ImportExportSettings;
import com.zenvetra.afw.profile.ApplicationPolicy;
import com.zenvetra.afw.profile.MailConfigurationPolicy;

import java.util.Map;

/**
 * The agent's settings. Each setting is one stored value under one key, with the type that the
 * settings import stages for it, read and written under every name the code uses.
 */
public class Settings extends SharedPreferences {

	public static Context cntxt;
	public static Settings sharedPref;

	public Settings(Context context, String fileName) {
		super(context, fileName);
	}

	/**
	 * Sets the context, loads the settings once and makes them the import/export preferences.
	 */
	public static void setContext(Context context) {
		cntxt = context;
		if (sharedPref == null) {
			sharedPref = new Settings(context, "NixSettings");
		}
		ImportExportSettings.pref = sharedPref;
	}

	private static android.content.SharedPreferences store() {
		return sharedPref.preferences;
	}

	private static String string(String key, String defaultValue) {
		return store().getString(key, defaultValue);
	}

	private static void put(String key, String value) {
		store().edit().putString(key, value).commit();
	}

	private static boolean bool(String key, boolean defaultValue) {
		return store().getBoolean(key, defaultValue);
	}

	private static void put(String key, boolean value) {
		store().edit().putBoolean(key, value).commit();
	}

	private static int integer(String key, int defaultValue) {
		return store().getInt(key, defaultValue);
	}

	private static long number(String key, long defaultValue) {
		return store().getLong(key, defaultValue);
	}

	private static void put(String key, long value) {
		store().edit().putLong(key, value).commit();
	}

	/**
	 * Merges imported settings into the live ones, each with the type it was staged with.
	 */
	public void importNewSettings(Map<String, ?> settings) {
		Editor editor = preferences.edit();
		for (Map.Entry<String, ?> entry : settings.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(entry.getKey(), (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(entry.getKey(), (Float) value);
			} else {
				editor.putString(entry.getKey(), value == null ? null : value.toString());
			}
		}
		editor.commit();
	}

	/**
	 * Stores a value under any key; null removes it.
	 */
	public static void setProp(String key, String value) {
		if (value == null) {
			store().edit().remove(key).commit();
		} else {
			put(key, value);
		}
	}

	/**
	 * Clears every setting.
	 */
	public static void clearData() {
		store().edit().clear().commit();
	}

	public boolean disasterLog() {
		return preferences.getBoolean("DisasterLog", false);
	}

	public void disasterLog(boolean value) {
		put("DisasterLog", value);
	}

	public boolean knoxEnabled() {
		return preferences.getBoolean("knoxEnabled", false);
	}

	public void knoxEnabled(boolean value) {
		put("knoxEnabled", value);
	}

	public boolean screenCapLolliEula() {
		return preferences.getBoolean("screenCapLolliEula", false);
	}

	public void screenCapLolliEula(boolean value) {
		put("screenCapLolliEula", value);
	}

	public boolean isAllPermissionsGranted() {
		return preferences.getBoolean("isAllPermissionsGranted", false);
	}

	public void isAllPermissionsGranted(boolean value) {
		put("isAllPermissionsGranted", value);
	}

	public boolean samActivationCompleted() {
		return preferences.getBoolean("samActivationCompleted", false);
	}

	public String environmentFilePath() {
		return preferences.getString("environmentFilePath", null);
	}

	public String wallpaperPath() {
		return preferences.getString("wallpaperPath", null);
	}

	public boolean shouldShowNix() {
		return preferences.getBoolean("shouldShowNix", true);
	}

	public boolean shouldShowWifiSettings() {
		return preferences.getBoolean("shouldShowWifiSettings", true);
	}

	public String firewallwhitelistapp() {
		return preferences.getString("firewallwhitelistapp", null);
	}

	public static boolean isKioskInVrEnabled() {
		return bool("isKioskInVrEnabled", false);
	}

	public static void isKioskInVrEnabled(boolean value) {
		put("isKioskInVrEnabled", value);
	}

	public static boolean isSingleAppModeEnabled() {
		return bool("isSingleAppModeEnabled", false);
	}

	public static void isSingleAppModeEnabled(boolean value) {
		put("isSingleAppModeEnabled", value);
	}

	public static boolean ForceEnableKNOX() {
		return Boolean.parseBoolean(string("ForceEnableKNOX", "false"));
	}

	public static void ForceEnableKNOX(String value) {
		put("ForceEnableKNOX", value);
	}

	public static String resetData() {
		return string("ResetData", "false");
	}

	public static void resetData(boolean value) {
		put("ResetData", String.valueOf(value));
	}

	public static String Server() {
		return string("Server", "");
	}

	public static String HttpHeader() {
		return string("HttpHeader", "https://");
	}

	public static String CustomerID() {
		return string("CustomerID", "");
	}

	public static void CustomerID(String value) {
		setProp("CustomerID", value);
	}

	public static String DeviceID() {
		return string("DeviceID", "");
	}

	public static void DeviceID(String value) {
		put("DeviceID", value);
	}

	public static String DeviceName() {
		return string("DeviceName", android.os.Build.MODEL);
	}

	public static void DeviceName(String value) {
		put("DeviceName", value);
	}

	public static void AfwEmail(String value) {
		put("AfwEmail", value);
	}

	/**
	 * The account of an Android for Work enrolment stands as the customer id.
	 */
	public static void setCustomerIdToAfw() {
		put("CustomerID", string("AfwEmail", ""));
	}

	public static String IsStarted() {
		return string("IsStarted", "false");
	}

	public static void IsStarted(String value) {
		put("IsStarted", value);
	}

	public static boolean isStarted() {
		return Boolean.parseBoolean(IsStarted());
	}

	public static int SetupComplete() {
		return Integer.parseInt(string("SetupComplete", "0"));
	}

	public static void SetupComplete(int value) {
		put("SetupComplete", String.valueOf(value));
	}

	public static void ShouldStartTcpServer(boolean value) {
		put("ShouldStartTcpServer", value);
	}

	public static void enableAllSystemApp(boolean value) {
		put("enableAllSystemApp", value);
	}

	public static boolean handleAudioRouting() {
		return bool("handleAudioRouting", false);
	}

	public static boolean stickyByod() {
		return bool("stickyByod", false);
	}

	/**
	 * 0 any network, 1 Wi-Fi only, 2 mobile data only.
	 */
	public static int getConnectionType() {
		return integer("connectionType", 0);
	}

	public static String lastHitTime() {
		return string("lastHitTime", "");
	}

	public static void lastHitTime(String value) {
		put("lastHitTime", value);
	}

	public static String nextHitTime() {
		return string("nextHitTime", "");
	}

	public static String LongPollTimeoutinMS() {
		return string("LongPollTimeoutinMS", "70000");
	}

	public static boolean forceMobileData() {
		return bool("forceMobileData", false);
	}

	public static int getPollingType() {
		return integer("PollingType", 0);
	}

	public static boolean LocationTracking() {
		return bool("LocationTracking", false);
	}

	public static boolean CallLogTracking() {
		return bool("CallLogTracking", false);
	}

	public static boolean SmsLogTracking() {
		return bool("SmsLogTracking", false);
	}

	public static String getNixPassword() {
		return string("NixPassword", "");
	}

	public static String getEncryptedPassword(String password) {
		return Utility.getEncryptedPassword(password);
	}

	public static String kioskPassword() {
		return string("KioskPassword", "");
	}

	public static void kioskPassword(String value) {
		put("KioskPassword", value);
	}

	public static int minimumWifiSecurity() {
		return integer("minimumWifiSecurity", 0);
	}

	public static String lastConnectedNetwork() {
		return string("lastConnectedNetwork", "Unknown");
	}

	public static void lastConnectedNetwork(String value) {
		put("lastConnectedNetwork", value);
	}

	public static String EnforcePeripheralSettings() {
		return string("EnforcePeripheralSettings", "false");
	}

	public static String DisableWiFi() {
		return string("DisableWiFi", "false");
	}

	public static String DisableBluetooth() {
		return string("DisableBluetooth", "false");
	}

	public static String SettingsXMLChecksum() {
		return string("SettingsXMLChecksum", "");
	}

	public static void SettingsXMLChecksum(String value) {
		put("SettingsXMLChecksum", value);
	}

	public static long LastSmsLogTimeStamp() {
		return number("LastSmsLogTimeStamp", 0L);
	}

	public static long LastCallLogTimeStamp() {
		return number("LastCallLogTimeStamp", 0L);
	}

	public static void LastSmsLogTimeStamp(long value) {
		put("LastSmsLogTimeStamp", value);
	}

	public static void LastCallLogTimeStamp(long value) {
		put("LastCallLogTimeStamp", value);
	}

	/**
	 * Remembers the analytics key that the server refused for a product.
	 */
	public static void analyticsBlockedSecretKey(String product, String key) {
		put("analyticsBlockedSecretKey_" + product, key);
	}

	public static String OfInterestAppList() {
		return string("OfInterestAppList", null);
	}

	public static boolean closeSystemDialogs() {
		return bool("closeSystemDialogs", false);
	}

	public static long dataUsageRefreshInterval() {
		return number("dataUsageRefreshInterval", 5 * 60 * 1000L);
	}

	public static long lastDataUsageSyncTime() {
		return number("lastDataUsageSyncTime", 0L);
	}

	public static void lastDataUsageSyncTime(long value) {
		put("lastDataUsageSyncTime", value);
	}

	public static void isUpdatedDeviceBrandAndManufacturer(boolean value) {
		put("isUpdatedDeviceBrandAndManufacturer", value);
	}

	public static boolean batteryStatus() {
		return bool("getBatteryStatus", true);
	}

	public static String getInboxEnable() {
		return string("InboxEnable", "true");
	}

	public static boolean shouldUseManualPopups() {
		return bool("shouldUseManualPopups", false);
	}

	public static void shouldUseManualPopups(boolean value) {
		put("shouldUseManualPopups", value);
	}

	public static boolean denyPermissionsPrompt() {
		return bool("denyPermissionsPrompt", false);
	}

	public static String permissionsMyJobsRequired() {
		return string("permissionsMyJobsRequired", "");
	}

	public static String lastSubscriberId() {
		return string("lastSubscriberId", null);
	}

	public static void lastSubscriberId(String value) {
		put("lastSubscriberId", value);
	}

	public static boolean EFSSEnabled() {
		return bool("EFSSEnabled", false);
	}

	public static boolean EASEnabled() {
		return bool("EASEnabled", false);
	}

	public static boolean scheduledRebootEnabled() {
		return bool("scheduledRebootEnabled", false);
	}

	public static int scheduledRebootTime() {
		return integer("scheduledRebootTime", 0);
	}

	public static String scheduledRebootDays() {
		return string("scheduledRebootDays", "");
	}

	public static String complianceJobJson() {
		return string("complianceJobJson", null);
	}

	public static void complianceJobJson(String value) {
		put("complianceJobJson", value);
	}

	public static String oldSimState() {
		return string("oldSimState", "");
	}

	public static void oldSimState(String value) {
		put("oldSimState", value);
	}

	public static long dataUsageSyncInterval() {
		return number("dataUsageSyncInterval", 24 * 60 * 60 * 1000L);
	}

	public static long dataUsageInsertInterval() {
		return number("dataUsageInsertInterval", 24 * 60 * 60 * 1000L);
	}

	public static long lastDataUsageUpdateTime() {
		return number("lastDataUsageUpdateTime", 0L);
	}

	public static void lastDataUsageUpdateTime(long value) {
		put("lastDataUsageUpdateTime", value);
	}

	public static boolean downloadNotification() {
		return bool("DownloadNotification", true);
	}

	/**
	 * The job and queue ids of the agent's own update, while it installs.
	 */
	public static void nixUpdate(String value) {
		put("nixUpdate", value);
	}

	public static void clearFenceJobs() {
		setProp("FenceJobs", null);
	}

	public static void clearTimeFenceJobs() {
		setProp("TimeFenceJobs", null);
	}

	public static void clearNetworkFenceJobs() {
		setProp("NetworkFenceJobs", null);
	}

	public static boolean isAuthenticationPassed() {
		return bool("isAuthenticationPassed", false);
	}

	public static boolean enableDeepThought() {
		return bool("EnableDeepThought", false);
	}

	public static String ADUserDisplayName() {
		return string("ADUserDisplayName", "");
	}

	public static boolean UnattendedCallLogTracking() {
		return bool("UnattendedCallLogTracking", false);
	}

	public static void UnattendedCallLogTracking(boolean value) {
		put("UnattendedCallLogTracking", value);
	}

	public static boolean UnattendedSmsLogTracking() {
		return bool("UnattendedSmsLogTracking", false);
	}

	public static void UnattendedSmsLogTracking(boolean value) {
		put("UnattendedSmsLogTracking", value);
	}

	public static void downloadNotification(boolean value) {
		put("DownloadNotification", value);
	}

	public static boolean textMessageTTS() {
		return bool("TextToSpeech", false);
	}

	public static void textMessageTTS(boolean value) {
		put("TextToSpeech", value);
	}

	public static boolean disableReplyButton() {
		return bool("disableReplyButton", false);
	}

	public static void disableReplyButton(boolean value) {
		put("disableReplyButton", value);
	}

	public static boolean disableCloseButton() {
		return bool("disableCloseButton", false);
	}

	public static void disableCloseButton(boolean value) {
		put("disableCloseButton", value);
	}

	/**
	 * When the device is to be wiped, in ms; 0 for no wipe.
	 */
	public static long wipeDeviceTimeInDate() {
		return number("wipeDeviceTimeInDate", 0L);
	}

	public static void wipeDeviceTimeInDate(long value) {
		put("wipeDeviceTimeInDate", value);
	}

	public static ApplicationPolicy getAppPolicy() {
		return new Gson().fromJson(string("AppPolicy", null), ApplicationPolicy.class);
	}

	public static MailConfigurationPolicy getMailConfigurationPolicy() {
		return new Gson().fromJson(string("MailConfigurationPolicy", null), MailConfigurationPolicy.class);
	}
}
