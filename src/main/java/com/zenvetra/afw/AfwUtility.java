package com.zenvetra.afw;

import android.accounts.Account;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.PackageInstaller;
import android.os.PersistableBundle;
import android.os.UserManager;

import com.zenvetra.Enumerators;
import com.zenvetra.MainFrm;
import com.zenvetra.NixDeviceAdmin;
import com.zenvetra.Settings;
import com.zenvetra.XmlCreator;
import com.zenvetra.send.QueuedJob;
import com.zenvetra.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Android for Work helpers: owner state, provisioning extras and device-owner calls.
 */
public class AfwUtility {

	private static final String EXTRA_SYNC_AUTH = "is_synchronous_authenticator_provisioning";
	private static final String EXTRA_SETUP_WIZARD = "is_setup_wizard";
	private static final String EXTRA_ACCOUNT = "account";

	private static DevicePolicyManager dpm(Context context) {
		return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	public static boolean isDeviceOwnerApp(Context context) {
		return dpm(context).isDeviceOwnerApp(context.getPackageName());
	}

	public static boolean isProfileOwnerApp(Context context) {
		return dpm(context).isProfileOwnerApp(context.getPackageName());
	}

	public static boolean isDeviceOrProfileOwnerApp(Context context) {
		return isDeviceOwnerApp(context) || isProfileOwnerApp(context);
	}

	/**
	 * The device already has a work profile beside this user.
	 */
	public static boolean isManagedDevice(Context context) {
		UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
		return userManager.getUserProfiles().size() > 1;
	}

	public static boolean isDeviceUnprovisionedAndNoDeviceOwner(Context context) {
		return android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.DEVICE_PROVISIONED, 0) == 0
				&& !isDeviceOwnerApp(context);
	}

	public static boolean isSynchronousAuthLaunch(Intent intent) {
		return intent != null && intent.getBooleanExtra(EXTRA_SYNC_AUTH, false);
	}

	public static boolean isSetupWizard(Intent intent) {
		return intent != null && intent.getBooleanExtra(EXTRA_SETUP_WIZARD, false);
	}

	public static Account getAddedAccount(Intent intent) {
		return intent == null ? null : (Account) intent.getParcelableExtra(EXTRA_ACCOUNT);
	}

	/**
	 * The agent's server settings go with the provisioning, for the agent in the new profile.
	 */
	public static void prepareDeviceAdminExtras(Intent launchIntent, PersistableBundle bundle) {
		bundle.putString("protocol", Settings.HttpHeader());
		bundle.putString("server", Settings.Server());
		bundle.putString("customerId", Settings.CustomerID());
		bundle.putString("name", Settings.DeviceName());
	}

	/**
	 * Asks the server to enrol the Google account of this device for Android for Work.
	 */
	public static void enableAfwRequest(String email, String gsfAndroidId) {
		new QueuedJob(XmlCreator.GetEnableAfwXml(email, gsfAndroidId), "EnableAfw", Enumerators.JOB_POLICY.MILK).send(null);
	}

	/**
	 * Reads the agent's managed configuration when the agent owns the device or the profile.
	 */
	public static void enableManagedConfiguration(Context context) {
		if (isDeviceOrProfileOwnerApp(context)) {
			RestrictionsManager restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
			Logger.logInfo("Managed configuration: " + restrictionsManager.getApplicationRestrictions().keySet());
		}
	}

	/**
	 * Installs the APK through a package installer session; false when the session fails.
	 */
	public static boolean installPackage(Context context, InputStream apk, String packageName) {
		try {
			PackageInstaller installer = context.getPackageManager().getPackageInstaller();
			PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
			params.setAppPackageName(packageName);
			int sessionId = installer.createSession(params);
			PackageInstaller.Session session = installer.openSession(sessionId);
			try (OutputStream out = session.openWrite(packageName, 0, -1)) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = apk.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				session.fsync(out);
			} finally {
				apk.close();
			}
			session.commit(PendingIntent.getBroadcast(context, sessionId, new Intent("com.zenvetra.INSTALL_COMPLETE"), 0).getIntentSender());
			session.close();
			return true;
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		}
	}

	/**
	 * As device owner, makes the home screen the agent's.
	 */
	public static void setNixAsHome() {
		if (isDeviceOwnerApp(Settings.cntxt)) {
			IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.addCategory(Intent.CATEGORY_DEFAULT);
			dpm(Settings.cntxt).addPersistentPreferredActivity(NixDeviceAdmin.getAdminComponentName(), home,
					new ComponentName(Settings.cntxt.getPackageName(), MainFrm.class.getName()));
		}
	}

	/**
	 * As device owner, hides or shows an app.
	 */
	public static void hideApp(String packageName, boolean hidden) {
		if (isDeviceOwnerApp(Settings.cntxt)) {
			dpm(Settings.cntxt).setApplicationHidden(NixDeviceAdmin.getAdminComponentName(), packageName, hidden);
		}
	}
}
