package com.zallaren.common.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/**
 * Permission checks of the agent.
 */
public class PermissionsHelper {

	/**
	 * A runtime permission request is open.
	 */
	public static boolean waitingForPermissions = false;

	public static boolean isStoragePermissionGranted(Context context) {
		return PermissionsUtil.isAllPermissionsGranted(context, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
	}

	public static boolean isPhonePermissionGranted(Context context) {
		return PermissionsUtil.isAllPermissionsGranted(context, new String[] { Manifest.permission.READ_PHONE_STATE });
	}

	public static boolean canWriteSystemSettings(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.System.canWrite(context);
	}

	public static boolean isSomePermissionsDeniedForever(Activity activity, String[] permissions) {
		return PermissionsUtil.isDontAskAgainChecked(activity, permissions);
	}

	/**
	 * Tells the user that permissions are missing.
	 */
	public static void showSnackBarView(Activity activity) {
		Toast.makeText(activity, "Grant the missing permissions in Settings", Toast.LENGTH_LONG).show();
	}
}
