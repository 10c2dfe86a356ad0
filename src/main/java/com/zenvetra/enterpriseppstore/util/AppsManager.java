package com.zenvetra.enterpriseppstore.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.zallaren.common.tool.Util;

/**
 * The apps on the device, for the enterprise app store.
 */
public class AppsManager {

	public static boolean isPackageExisted(String packageName, Context context) {
		return Util.isAppInstalled(context, packageName);
	}

	public static CustomArrayList getInstalledPackagesCustomStringList(Context context) {
		CustomArrayList packages = new CustomArrayList();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			packages.add(info.packageName);
		}
		return packages;
	}
}
