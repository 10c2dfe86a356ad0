package com.zallaren.common.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Small helpers shared by the apps.
 */
public class Util {

	/**
	 * The admin warning dialog last shown.
	 */
	public static Dialog adminDialog;

	public static boolean isNullOrWhitespace(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean equals(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	public static boolean containsIgnoreCase(String text, String part) {
		return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
	}

	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static void writeTextFile(String path, String text) throws java.io.IOException {
		java.nio.file.Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Hands a custom field of the device (name and value) to the agent, which sends it to the
	 * server.
	 */
	public static void communicateNixForMultiUserCustomField(Context context, String name, String value) {
		context.sendBroadcast(new Intent("com.zenvetra.COMMUNICATOR").setPackage(context.getPackageName()).putExtra("command", "setCustomField")
				.putExtra("name", name).putExtra("value", value));
	}

	public static String trimDoubleQuotes(String text) {
		if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	public static List<String> CSVtoList(String csv) {
		ArrayList<String> list = new ArrayList<String>();
		for (String item : csv.split(",")) {
			if (item.trim().length() > 0) {
				list.add(item.trim());
			}
		}
		return list;
	}

	/**
	 * Closes quietly; the logger itself calls this, so a failure is only printed.
	 */
	public static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public static void closeDb(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public static void destroy(Process process) {
		if (process != null) {
			process.destroy();
		}
	}

	public static boolean doesFileExists(String path) {
		return path != null && new File(path).isFile();
	}

	public static boolean doesDirectoryExists(String path) {
		return path != null && new File(path).isDirectory();
	}

	public static boolean doesSystemUIExists() {
		return doesFileExists("/system/app/SystemUI.apk") || doesFileExists("/system/priv-app/SystemUI.apk")
				|| doesFileExists("/system/priv-app/SystemUI/SystemUI.apk");
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isValidImageFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth > 0 && options.outHeight > 0;
	}

	@SuppressWarnings("deprecation")
	public static void closeSystemDialogs(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * 0 open, 1 WEP, 2 WPA/WPA2 personal, 3 WPA enterprise: the scale of the minimum Wi-Fi security
	 * setting.
	 */
	@SuppressWarnings("deprecation")
	public static int getWifiSecurity(WifiConfiguration config) {
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			return 3;
		}
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			return 2;
		}
		return config.wepKeys[0] != null ? 1 : 0;
	}

	public static Document loadXMLFromString(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	public static String getTextValue(Node node) {
		return node.getTextContent();
	}

	public static void showAdminWarningDialog(Activity activity, String title, String[] lines, DialogInterface.OnClickListener onOk) {
		StringBuilder message = new StringBuilder();
		for (String line : lines) {
			message.append(line).append('\n');
		}
		adminDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message.toString().trim())
				.setPositiveButton(android.R.string.ok, onOk).setCancelable(false).create();
		adminDialog.show();
	}

	/**
	 * Points the file logger at the agent's log file. The logger writes a line only with its disaster
	 * flag on, so the one setting turns both flags.
	 */
	public static void refreshLoggerSettingsForNix(boolean enable, Context context, String logPath) {
		Logger.setLog(enable, enable, 0, 2048, logPath, context.getPackageName());
	}
}
