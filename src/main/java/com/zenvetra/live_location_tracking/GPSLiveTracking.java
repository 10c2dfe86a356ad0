package com.zenvetra.live_location_tracking;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zenvetra.Enumerators;
import com.zenvetra.Settings;
import com.zenvetra.XmlCreator;
import com.zenvetra.send.QueuedJob;

/**
 * Live tracking: each new location of the device goes to the server while it runs.
 */
public class GPSLiveTracking implements LocationListener {

	/**
	 * The tracking running now; null when none runs.
	 */
	public static GPSLiveTracking gpsLiveTracking;

	/**
	 * Location may no longer be used: the tracking stops.
	 */
	public void providerDisabled() {
		((LocationManager) Settings.cntxt.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		gpsLiveTracking = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		new QueuedJob(XmlCreator.GetLocationXml(location.getLatitude(), location.getLongitude(), location.getTime()), "Location",
				Enumerators.JOB_POLICY.MILK).send(null);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		providerDisabled();
	}
}
