package com.zallaren.enterpriseagent;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.zallaren.common.tool.Logger;
import com.zallaren.remote42.impl.RemoteScreenSize;
import com.zallaren.remote42.impl.ScreenCapUtils;
import com.zallaren.utility.general.HideBottomBarUtility;
import com.zallaren.utility.samsung.SamsungInstanceProvider;

/**
 * The local enterprise agent: the KNOX provider where Samsung KNOX is on the device, else the
 * general one.
 */
public class Enterprise implements IEnterpriseAgentService {

	private static Enterprise instance;
	private final Context context;
	private final boolean knox;

	public Enterprise(Context context, boolean knox) {
		this.context = context;
		this.knox = knox && SamsungInstanceProvider.getInstance().isSupported(context);
	}

	public static Enterprise getInstance(Context context) {
		if (instance == null) {
			instance = new Enterprise(context, true);
		}
		return instance;
	}

	@Override
	public String getSupportedType() {
		return knox ? "SamsungNix" : "NormalNix";
	}

	public String isSupported() {
		return String.valueOf(knox);
	}

	/**
	 * KNOX activation is reported by KNOX itself; without it nothing is activated.
	 */
	public String isActivated() {
		return "false";
	}

	/**
	 * Special permissions (injecting input, reading the screen) come with the system signature or
	 * KNOX.
	 */
	@Override
	public boolean hasSpecialPermissions() {
		return knox || HideBottomBarUtility.hasSignaturePermissionsStatic(context);
	}

	@Override
	public boolean hasSignaturePermissions() {
		return HideBottomBarUtility.hasSignaturePermissionsStatic(context);
	}

	/**
	 * Stand-in for the enterprise agent's capture: the screen can only be read by that privileged
	 * app, so a blank image of the screen's size in its natural orientation, as the capture gives it,
	 * divided by the scale ratios, is returned.
	 */
	public Bitmap screencap(float scaleDownRatioX, float scaleDownRatioY, boolean fullResolution) throws RemoteException {
		RemoteScreenSize size = ScreenCapUtils.screenSize;
		return Bitmap.createBitmap(Math.round(size.defaultWidth / Math.max(scaleDownRatioX, 1f)),
				Math.round(size.defaultHeight / Math.max(scaleDownRatioY, 1f)), Bitmap.Config.ARGB_8888);
	}

	@Override
	public boolean canHaveSpecialPermission() {
		return SamsungInstanceProvider.getInstance().canHaveSpecialPermission(context);
	}

	/**
	 * Methods by name are carried out by the enterprise agent app; locally none is known.
	 */
	@Override
	public Bundle invokeMethod(String method, Bundle in, Bundle out) {
		Logger.logInfo("No local method " + method);
		out.putBoolean("result", false);
		return out;
	}

	/**
	 * Another app's data can only be wiped by the enterprise agent app or KNOX.
	 */
	@Override
	public boolean wipeApplicationData(String packageName) {
		Logger.logInfo("Cannot wipe data of " + packageName + " without the enterprise agent");
		return false;
	}
}
