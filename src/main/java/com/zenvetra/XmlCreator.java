package com.zenvetra;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.zenvetra.datausagemonitor.AppsDataUsageTable;
import com.zenvetra.datausagemonitor.DeviceDataUsageTable;
import com.zenvetra.utils.Logger;

import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;

/**
 * The messages the agent sends to its server. Each is one element named for its kind, carrying the
 * device's id and name and its values as child elements.
 */
public class XmlCreator {

	private static String message(String type, String body) {
		return "<NixMessage Type=\"" + type + "\"><DeviceID>" + TextUtils.htmlEncode(Settings.DeviceID()) + "</DeviceID><DeviceName>"
				+ TextUtils.htmlEncode(Settings.DeviceName()) + "</DeviceName>" + body + "</NixMessage>";
	}

	private static String element(String name, String value) {
		return "<" + name + ">" + TextUtils.htmlEncode(value == null ? "" : value) + "</" + name + ">";
	}

	public static String GetHeartbeatAckXml() {
		return message("HeartbeatAck", "");
	}

	public static String GetDeviceInfoXml(String deviceId, String jobType) {
		return message("DeviceInfo", element("JobType", jobType) + element("Model", Build.MODEL) + element("Manufacturer", Build.MANUFACTURER)
				+ element("OSVersion", Build.VERSION.RELEASE) + element("Serial", GetSerialNumber()) + element("Version", Utility.GetVersionString()));
	}

	public static String GetLogXml(String log) {
		return message("Log", element("Text", log));
	}

	public static String GetJobAckXml(String jobId, String jobQueueId, boolean isSuccess, String message) {
		return message("JobAck", element("JobID", jobId) + element("JobQueueID", jobQueueId) + element("Success", String.valueOf(isSuccess))
				+ element("Message", message));
	}

	public static String GetEnableAfwXml(String email, String gsfAndroidId) {
		return message("EnableAfw", element("Email", email) + element("GsfAndroidId", gsfAndroidId));
	}

	public static String GetCustomFieldXml(String name, String value) {
		return message("CustomField", element("Name", name) + element("Value", value));
	}

	public static String GetComplianceStatusXml(String ruleCode, boolean broken) {
		return message("ComplianceStatus", element("Rule", ruleCode) + element("Broken", String.valueOf(broken)));
	}

	/**
	 * The data usage report: the device's and the apps' usage, each a JSON text.
	 */
	public static String getDataUsageXML(String request) {
		try {
			StringWriter writer = new StringWriter();
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startTag("", "DeviceDataUsage");
			DeviceDataUsageTable.addDeviceDataUsageToXml(serializer);
			serializer.endTag("", "DeviceDataUsage");
			serializer.startTag("", "AppsDataUsage");
			AppsDataUsageTable.addAppsDataUsageToXml(serializer);
			serializer.endTag("", "AppsDataUsage");
			serializer.endDocument();
			return message("DataUsage", element("Request", request) + writer.toString());
		} catch (Exception e) {
			Logger.logError(e);
			return null;
		}
	}

	/**
	 * apps: one App element per installed app.
	 */
	public static String GetAppListXml(String jobId, String apps) {
		return message("AppList", element("JobID", jobId) + "<Apps>" + apps + "</Apps>");
	}

	public static String GetSimChangeXml(String subscriberId) {
		return message("SimChange", element("SubscriberID", subscriberId));
	}

	public static String GetLocationXml(double latitude, double longitude, long time) {
		return message("Location", element("Latitude", String.valueOf(latitude)) + element("Longitude", String.valueOf(longitude))
				+ element("Time", Utility.getTimeInUTC(time)));
	}

	/**
	 * One message carrying the bodies of all queued messages of a group, in queue order.
	 */
	public static String wrapJobInfo(String jobName, String jobsData) {
		return "<NixMessage Type=\"" + TextUtils.htmlEncode(jobName) + "\" Grouped=\"true\">" + jobsData + "</NixMessage>";
	}

	private static TelephonyManager telephony() {
		if (Settings.cntxt.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		return (TelephonyManager) Settings.cntxt.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public static String GetIMEI() {
		try {
			TelephonyManager telephonyManager = telephony();
			String imei = telephonyManager == null ? null : telephonyManager.getDeviceId();
			return TextUtils.isEmpty(imei) ? "Unknown" : imei;
		} catch (Exception e) {
			Logger.logError(e);
			return "Unknown";
		}
	}

	public static String GetPhoneNumber() {
		try {
			TelephonyManager telephonyManager = telephony();
			String number = telephonyManager == null ? null : telephonyManager.getLine1Number();
			return TextUtils.isEmpty(number) ? "Unknown" : number;
		} catch (Exception e) {
			Logger.logError(e);
			return "Unknown";
		}
	}

	@SuppressWarnings("deprecation")
	public static String GetSerialNumber() {
		return TextUtils.isEmpty(Build.SERIAL) ? "Unknown" : Build.SERIAL;
	}

	/**
	 * The Google services framework's android id, in hex; empty when the framework is missing.
	 */
	public static String getGsfAndroidId(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://com.google.android.gsf.gservices"), null, null,
					new String[] { "android_id" }, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() >= 2) {
				return Long.toHexString(Long.parseLong(cursor.getString(1)));
			}
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}
}
