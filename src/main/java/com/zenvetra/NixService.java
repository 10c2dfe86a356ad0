package com.zenvetra;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zenvetra.monitor.GPSDog;
import com.zenvetra.utils.Logger;

/**
 * The agent's service, and the handler that the agent's parts post to the main thread.
 */
public class NixService extends Service {

	public static Handler mainThreadHandler;

	public static void initializeHandler() {
		if (mainThreadHandler == null) {
			mainThreadHandler = new Handler(Looper.getMainLooper());
		}
	}

	public static boolean isMainThreadHandlerInitialized() {
		return mainThreadHandler != null;
	}

	/**
	 * Records and logs whether GPS is on, for the nix provider just chosen.
	 */
	public static void checkGPSLock() {
		LocationManager locationManager = (LocationManager) Settings.cntxt.getSystemService(Context.LOCATION_SERVICE);
		GPSDog.gpsEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Logger.logInfo("GPS enabled: " + GPSDog.gpsEnabled);
	}

	/**
	 * Click calibration belongs to the KNOX provider, which needs Samsung KNOX on the device.
	 */
	public static void performKnoxClickCalibration() {
		Logger.logInfo("KNOX click calibration");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
