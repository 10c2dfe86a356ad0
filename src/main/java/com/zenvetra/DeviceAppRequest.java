package com.zenvetra;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

/**
 * The list of apps installed on the device, as a message to the server.
 */
public class DeviceAppRequest {

	public static String SendOutAppList(String jobId) {
		StringBuilder apps = new StringBuilder();
		for (PackageInfo info : NixApplication.getAppContext().getPackageManager().getInstalledPackages(0)) {
			apps.append("<App Package=\"").append(TextUtils.htmlEncode(info.packageName)).append("\" Version=\"")
					.append(TextUtils.htmlEncode(String.valueOf(info.versionName))).append("\"/>");
		}
		return XmlCreator.GetAppListXml(jobId, apps.toString());
	}
}
