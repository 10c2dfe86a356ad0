package com.zenvetra;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.CursorWindow;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;

import com.zallaren.common.tool.Util;
import com.zenvetra.utils.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the agent.
 */
public class Utility {

	/**
	 * Mobile data is preferred to Wi-Fi (import tag preferMobileData).
	 */
	public static boolean preferMobileDataConnectivity = false;

	public static boolean isBuildVersionNougatAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	public static void close(java.io.Closeable closeable) {
		Util.close(closeable);
	}

	/**
	 * The APK is a version of the package.
	 */
	public static boolean updatingApp(Context context, String apkPath, String packageName) {
		android.content.pm.PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info != null && packageName.equals(info.packageName);
	}

	public static boolean installApp(Context context, String apkPath) {
		try {
			android.content.pm.PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
			return info != null && com.zenvetra.afw.AfwUtility.installPackage(context, new java.io.FileInputStream(apkPath), info.packageName);
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static void initiateNixService() {
		NixApplication.getAppContext().startService(new Intent(NixApplication.getAppContext(), NixService.class));
	}

	/**
	 * Sets the alarm that wipes the device at the time (ms); 0 cancels it.
	 */
	public static void startWipeDeviceAlarm(long when) {
		Context context = NixApplication.getAppContext();
		android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		android.app.PendingIntent wipe = android.app.PendingIntent.getBroadcast(context, 0, new Intent(context, WipeDeviceAlarm.class),
				android.app.PendingIntent.FLAG_UPDATE_CURRENT);
		if (when > 0) {
			alarmManager.set(android.app.AlarmManager.RTC_WAKEUP, when, wipe);
		} else {
			alarmManager.cancel(wipe);
		}
	}

	public static void startServiceUsingIntent(Intent intent) {
		NixApplication.getAppContext().startService(intent);
	}

	public static void checkNixService(Context context) {
		NixService.checkService(context);
	}

	public static void checkForceMobileData(Context context) {
		preferMobileDataConnectivity = Settings.forceMobileData();
	}

	/**
	 * Without a network the agent is offline.
	 */
	public static void checkNetworkState() {
		if (!isNetworkConnected()) {
			NixService.setOnline(false);
		}
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) Settings.cntxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static boolean canReach(String address) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int code = connection.getResponseCode();
			connection.disconnect();
			return code > 0;
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
	}

	public static boolean canPingSureMDMServerPath() {
		return canReach(Settings.HttpHeader() + Settings.Server());
	}

	public static boolean canPingGoogle() {
		return canReach("https://www.google.com");
	}

	public static String getCurrentNixPackageName() {
		return NixApplication.getAppContext().getPackageName();
	}

	public static String GetVersionString() {
		try {
			Context context = NixApplication.getAppContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError(e);
			return null;
		}
	}

	public static String getTimeInUTC(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/**
	 * A hex SHA-256 digest: the same text always gives the same value.
	 */
	public static String getEncryptedPassword(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			Logger.logError(e);
			return null;
		}
	}

	/**
	 * Indexes the text of every element of the XML by its tag name, in document order.
	 */
	public static void DomView(Dictionary<String, List<String>> dom, String xml) {
		try {
			NodeList elements = Util.loadXMLFromString(xml).getElementsByTagName("*");
			for (int i = 0; i < elements.getLength(); i++) {
				Element element = (Element) elements.item(i);
				List<String> values = dom.get(element.getTagName());
				if (values == null) {
					values = new ArrayList<String>();
					dom.put(element.getTagName(), values);
				}
				values.add(element.getTextContent());
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	public static String GetKeyValue(Dictionary<String, List<String>> dom, String key, int index) {
		return GetKeyValue(dom, key, index, null);
	}

	public static String GetKeyValue(Dictionary<String, List<String>> dom, String key, int index, String defaultValue) {
		List<String> values = dom.get(key);
		return values == null || index >= values.size() ? defaultValue : values.get(index);
	}

	/**
	 * Sets the size of new cursor windows, in KB.
	 */
	public static void initializeCursorWindowSize(int sizeInKb) {
		try {
			Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
			field.setAccessible(true);
			field.setInt(null, sizeInKb * 1024);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isUsageAccessSettingsEnabled(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}

	/**
	 * From Lollipop the running apps can be told only with usage access.
	 */
	public static boolean isUsageAccessRequired(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	@SuppressWarnings("deprecation")
	public static boolean isNixOnTop(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		return !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}

	/**
	 * Reports the state of a compliance rule (its code) to the server.
	 */
	public static void sendSubJobResponse(String code, boolean broken) {
		new com.zenvetra.send.QueuedJob(XmlCreator.GetComplianceStatusXml(code, broken), "ComplianceStatus" + code,
				Enumerators.JOB_POLICY.MILK).send(null);
	}

	/**
	 * Sends a text to the server's log of the device.
	 */
	public static void sendMessageToMDM(String message) {
		new com.zenvetra.send.QueuedJob(XmlCreator.GetLogXml(message), "Log", Enumerators.JOB_POLICY.WINE).send(null);
	}

	/**
	 * Tells the server the device's identity after an import changed it.
	 */
	public static void sendAuthenticateNixXml() {
		new com.zenvetra.send.QueuedJob(XmlCreator.GetDeviceInfoXml(Settings.DeviceID(), "Authenticate"), "Authenticate",
				Enumerators.JOB_POLICY.MILK).send(null);
	}
}
