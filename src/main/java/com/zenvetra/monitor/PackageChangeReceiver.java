/*
 * Handles package broadcasts by taking the package name from the intent's data URI. When
 * NixService is on or the app is marked started, it may first reapply the application policy
 * profile, then build a log message for a fresh install, an update or a full removal. A non-empty
 * message is sent with the current app list on a background thread.
 * updateTheInstallUninstallChanges runs once per broadcast, on the early-return path or at the
 * end, to prune the app store database and notify EnterpriseAppStoreService.
 */
package com.zenvetra.monitor;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.zallaren.common.tool.Util;
import com.zenvetra.DeviceAppRequest;
import com.zenvetra.Enumerators;
import com.zenvetra.MainFrm;
import com.zenvetra.NixApplication;
import com.zenvetra.NixDeviceAdmin;
import com.zenvetra.NixService;
import com.zenvetra.Settings;
import com.zenvetra.Utility;
import com.zenvetra.XmlCreator;
import com.zenvetra.afw.AfwUtility;
import com.zenvetra.afw.profile.ApplicationPolicy;
import com.zenvetra.afw.profile.PlayStoreApplicationPolicy;
import com.zenvetra.afw.profile.ProfileImpl;
import com.zenvetra.afw.profile.SystemApplicationPolicy;
import com.zenvetra.enterpriseppstore.database.AppStoreProfileDatabase;
import com.zenvetra.enterpriseppstore.service.EnterpriseAppStoreService;
import com.zenvetra.enterpriseppstore.util.AppsManager;
import com.zenvetra.enterpriseppstore.util.Const;
import com.zenvetra.enterpriseppstore.util.CustomArrayList;
import com.zenvetra.send.QueuedJob;
import com.zenvetra.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PackageChangeReceiver extends BroadcastReceiver {

	/**
	 * Filled by getApplicationName; when that lookup fails they keep their previous values,
	 * "unknown" at first.
	 */
	String appName = "unknown";
	String appVersion = "unknown";
	String message = "";
	/**
	 * Static, so it is set once when the class is loaded in the process; the 15-minute window in
	 * onReceive counts from that moment, not from each broadcast.
	 */
	private static long startTime = System.currentTimeMillis();

	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logEnteringOld();

		NixService.checkService(context);

		// The package name is the scheme specific part of the intent data URI
		Uri uriFileForGettingPackageName = intent.getData();
		// Stays empty when the intent has no data, which skips all of the policy and message work
		// below.
		String packageName = "";
		if (uriFileForGettingPackageName != null) {
			packageName = uriFileForGettingPackageName.getEncodedSchemeSpecificPart();
		}

		if (NixService.isNixSreviceOn || Settings.IsStarted().equalsIgnoreCase("true")) {
			if (!Util.isNullOrEmpty(packageName)) {
				// The receiver lives on, so the message of an earlier broadcast is cleared first.
				message = "";

				if (AfwUtility.isDeviceOrProfileOwnerApp(context)) {

					checkAppPolicy(context, packageName);

					// Within 15 minutes of startTime only the policy is applied;
					// the updated app list is not sent to the server.
					if ((System.currentTimeMillis() - startTime) < (15 * 60 * 1000)) {
						// Example: a broadcast 5 minutes after class load gives 300000 < 900000
						// ms, so the app store update runs here and the return skips the message,
						// firewall and server jobs.
						updateTheInstallUninstallChanges(context,intent);
						return;
					}

				}


				// A fresh install needs ADDED, a first-install day equal to today, and no
				// EXTRA_REPLACING, so the ADDED broadcast of an update yields no message; the
				// update is reported by the separate REPLACED broadcast.
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
						&& isFreshInstall(context, packageName)
						&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					getApplicationName(context, packageName, 0);

					//APPLYING FIREWALL RULE
					applyFirewall(context);

					message = "Application " + appName + " v" + appVersion + "(" + uriFileForGettingPackageName + ") installed on device " + Settings.DeviceName();

					// If MainFrm is active it is finished and started again as a new task.
					if (MainFrm.isActive) {
						MainFrm.getMainFrm().finisActivity();
						Settings.cntxt.startActivity(new Intent(
								Settings.cntxt, MainFrm.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}

				} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {

					getApplicationName(context, packageName, 0);

					message = "Application " + appName + "(" + uriFileForGettingPackageName + ") updated to version " + appVersion + " on device " + Settings.DeviceName();

				} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
						&& intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false)
						&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

					// Only a full removal is reported: EXTRA_DATA_REMOVED must be true and
					// EXTRA_REPLACING false, so a removal during an update, or one that keeps
					// data, yields no message. The message below uses the URI, not appName.
					getApplicationName(context, packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

					message = uriFileForGettingPackageName + " is uninstalled from device " + Settings.DeviceName();

					if (MainFrm.isActive) {
						MainFrm.getMainFrm().finisActivity();
						Settings.cntxt.startActivity(new Intent(
								Settings.cntxt, MainFrm.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}

				}

				if (!Util.isNullOrWhitespace(message)) {
					try {
						// The log job is sent before the app list job, both on a new thread so
						// onReceive does not wait for them; the runnable reads the message field
						// when it runs.
						new Thread(
								new Runnable() {
									@Override
									public void run() {
										new QueuedJob(XmlCreator.GetLogXml(message),
												"Log", Enumerators.JOB_POLICY.WINE, false).send(null);

										new QueuedJob(DeviceAppRequest.SendOutAppList(null), "AppUpdateMsg",
												Enumerators.JOB_POLICY.MILK, false).send(null);

									}
								}
						).start();
					} catch (Exception ex) {
						Logger.logError(ex);
					}
				}

			}
		}

	 // Reached on every path except the early return after the policy check, which makes the same
	 // call itself.
	 updateTheInstallUninstallChanges(context,intent);

		Logger.logExitingOld();
	}

	/**
	 * Reapplies the whole stored profile, not only this package, when the package is listed in the
	 * system or Play Store policy and is not hidden for the device admin component. Any failure,
	 * including a null DevicePolicyManager, is logged and ignored.
	 */
	private void checkAppPolicy(Context context, String packageName) {
		try {
			//ApplyProfile here
			ApplicationPolicy appPolicy = Settings.getAppPolicy();
			if(packageName != null && appPolicy != null && shouldApplyPolicy(appPolicy, packageName)) {
				DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
						.getSystemService(Context.DEVICE_POLICY_SERVICE);
				ComponentName deviceAdmin = NixDeviceAdmin.getAdminComponentName();

				if (deviceAdmin != null) {

					if(!devicePolicyManager.isApplicationHidden(deviceAdmin, packageName)) {
						ProfileImpl.applyProfile(appPolicy, Settings.getMailConfigurationPolicy(),
								devicePolicyManager, deviceAdmin);
					}
				}
			}
		}catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Checks whether the application policy has to be applied for the given package.
	 *
	 * @param appPolicy
	 * @param packageName
	 *
	 * @return true/false</br>
	 * <i>true</i>: If the package is listed in the system or Play Store application policy.
	 * <i>false</i>: Otherwise.
	 */
	private boolean shouldApplyPolicy(ApplicationPolicy appPolicy, String packageName) {

		// Matching is exact and case-sensitive on packageId; null entries and null ids are
		// skipped.
		if (appPolicy != null && appPolicy.systemApplicationPolicy != null) {
			for (SystemApplicationPolicy configPolicy : appPolicy.systemApplicationPolicy) {
				if (configPolicy
						!= null && (configPolicy.packageId != null && configPolicy.packageId.equals(packageName))) {
					return true;
				}

			}
		}

		if(appPolicy != null && appPolicy.playstoreApplicationPolicy != null)
		{

			for (PlayStoreApplicationPolicy configPolicy : appPolicy.playstoreApplicationPolicy) {
				if (configPolicy
						!= null && (configPolicy.packageId != null && configPolicy.packageId.equals(packageName))) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Writes the label and versionName into appName and appVersion; on NameNotFoundException both
	 * keep their prior values. The same flags go to both lookups, so the REMOVED branch can pass
	 * GET_UNINSTALLED_PACKAGES.
	 */
	private void getApplicationName(Context context, String packageName,
			int flags) {
		Logger.logEnteringOld();

		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		PackageInfo pkg = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName,
					flags);
			pkg = packageManager.getPackageInfo(packageName, flags);
			appName = String.valueOf(applicationInfo.loadLabel(packageManager));
			appVersion = pkg.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logError(e);
		}
		Logger.logExitingOld();
	}
	
	/**
	 * Counts a package as fresh when firstInstallTime and the current time format to the same
	 * dd/MM/yyyy string in the default time zone. For example, installed at 23:50 and reported at
	 * 00:05 the next day gives two different strings and returns false. Before Gingerbread, with a
	 * null context, or on any exception such as an unknown package, it returns true.
	 */
	private boolean isFreshInstall(Context context, String strPackage) {
		try {
			Logger.logEnteringOld();
			
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD  && (context != null )){
				
				PackageManager pkgMgr = context.getPackageManager();
				PackageInfo info = pkgMgr.getPackageInfo(strPackage, 0);
				long installtimeInMilliseconds = info.firstInstallTime;

				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

				Calendar installTime = Calendar.getInstance();
				installTime.setTimeInMillis(installtimeInMilliseconds);

				String installDate = simpleDateFormat.format(installTime.getTime());
				Calendar currentDtCalendar = Calendar.getInstance();
				
				installTime.setTimeInMillis(System.currentTimeMillis());
				String currentDate = simpleDateFormat.format(currentDtCalendar.getTime());

				return installDate.equals(currentDate);
			} 
			
			return true;
			
		} catch (Exception e) {
			Logger.logError(e);
		
		}finally {
			Logger.logExitingOld();
		}
	return true;	
	}

	/**
	 * Removes the not-allowed app store apps that are no longer installed from AppStoreProfileDatabase
	 * and notifies EnterpriseAppStoreService about the installed or uninstalled package.
	 * {@link PackageChangeReceiver#onReceive(Context, Intent)}
	 *
	 * @param context
	 * @param intent
	 */
	private void updateTheInstallUninstallChanges(Context context,Intent intent)
	{
		Logger.logEnteringOld();
		try{

			CustomArrayList stringCustomArrayList = AppsManager.getInstalledPackagesCustomStringList(context); //current installed apps

			// Each not-allowed app store entry read from the database is checked against the
			// installed snapshot; deletion uses a separate writable handle.
			for (String appsPackageName : AppStoreProfileDatabase.getAllNOTAllowedAppStoreMobileAppsStringList(AppStoreProfileDatabase.getReadableDatabase())) {
				// the app in the DB is not installed any more, so its entry is deleted
				if(!stringCustomArrayList.contains(appsPackageName)){
					AppStoreProfileDatabase.deleteAppByPkgName(appsPackageName,AppStoreProfileDatabase.getWritableDatabase());

				}
			}

			String data = intent.getDataString();
			// Takes the text after the first colon, so "package:com.example.app" gives
			// "com.example.app"; with no colon indexOf is -1 and the whole string is kept. An
			// intent without data throws here after the pruning is done, and the catch logs it
			// without notifying the service.
			String pkgName = data.substring(data.indexOf(":")+1);

			Intent serviceIntent =  new Intent(context, EnterpriseAppStoreService.class);
			serviceIntent.setAction(EnterpriseAppStoreService.ACTION_INSTALL_UNINSTALL_ACKNOLEDGEMENT);
			serviceIntent.putExtra(Const.packageName, pkgName);
			Utility.startServiceUsingIntent(serviceIntent);

		}catch (Exception e)
		{
			Logger.logError(e);
		}

		Logger.logExitingOld();

	}

	/**
	 * Runs only when the stored CSV whitelist is non-empty; the list goes to the service
	 * provider's WhitelistApp method, and a null result bundle or a false "result" is logged.
	 * Exceptions are logged, not rethrown.
	 */
	private void applyFirewall(Context context) {
		try {
			if(!Util.isNullOrEmpty(Settings.sharedPref.firewallwhitelistapp())) {
				List<String> list = Util.CSVtoList(Settings.sharedPref.firewallwhitelistapp());
					Bundle inbundle = new Bundle();
					inbundle.putStringArrayList("whitelistApp", (ArrayList<String>) list);
					Bundle outbundle = NixApplication.getServiceProvider(Settings.cntxt)
							.invokeMethod("WhitelistApp", inbundle, new Bundle());
					if(outbundle == null || !outbundle.getBoolean("result", false)) {
						Logger.logInfo(Settings.DeviceName() + ": Error executing command: for firewall whitelist app " + outbundle);
					}
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
}
