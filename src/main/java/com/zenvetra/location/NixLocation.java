package com.zenvetra.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.zenvetra.Enumerators;
import com.zenvetra.Settings;
import com.zenvetra.XmlCreator;
import com.zenvetra.send.QueuedJob;

/**
 * Location tracking: the device's last known location goes to the server.
 */
public class NixLocation {

	public static void startLocationTracking() {
		if (Settings.cntxt.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager locationManager = (LocationManager) Settings.cntxt.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			new QueuedJob(XmlCreator.GetLocationXml(location.getLatitude(), location.getLongitude(), location.getTime()), "Location",
					Enumerators.JOB_POLICY.MILK).send(null);
		}
	}
}
