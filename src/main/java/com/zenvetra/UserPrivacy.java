/*
 * Builds the privacy settings screen from a set of checkboxes, each shown from a stored flag in
 * onCreate and written back by its own change listener. Remote support and location flags live in
 * ImportExportSettings.pref, the rest in Settings. Some listeners also act at once: stopping live
 * location tracking, showing or hiding download notifications, or switching text-to-speech in
 * NixService. updateUI re-reads the stores into six of the checkboxes and needs onCreate to have
 * run first, since the fields are assigned only there.
 */
package com.zenvetra;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zenvetra.live_location_tracking.GPSLiveTracking;

/**
 * Settings screen for the user privacy options.
 */
public class UserPrivacy extends PreferenceActivityWithToolbar {

    /**
     * Static so code outside this screen can reach these two boxes; they are null until onCreate
     * runs, and each onCreate points them at the newest screen's preferences.
     */
    public static CheckBoxPreference disableReplyCheckBoxPreference;
    public static CheckBoxPreference disableCancelCheckBoxPreference;
	private CheckBoxPreference allowUnattendedRSPreference;
	private CheckBoxPreference allowUnattendedLocationPreference;
	private CheckBoxPreference allowUnattendedCallLogPreference;
	private CheckBoxPreference allowUnattendedSmsLogPreference;
	private CheckBoxPreference downloadNotificationPreference;
	private CheckBoxPreference textMessageTTSPreference;
	/**
	 * Set to the activity in onCreate and handed out by getUserPrivacy; it is null until the first
	 * onCreate.
	 */
	private static UserPrivacy userPrivacy;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before every findPreference call, because each key looked up below has to
		// exist in this XML or findPreference returns null and the next setChecked throws.
		addPreferencesFromResource(R.xml.user_privacy);
		settings_title.setText("User Privacy");
		userPrivacy=this;

        /**
         * Returns the root preference node for the hierarchy.
         * */
		getPreferenceScreen();

        /**
         * Preference for unattended remote support
         * */
		allowUnattendedRSPreference = (CheckBoxPreference) findPreference("allowUnattendedRSPreference");

		// The checkbox mirrors the stored flag each time the screen is created, not whatever state
		// the preference last saved itself.
		allowUnattendedRSPreference.setChecked(ImportExportSettings.pref.UnattendedRemoteSupport());

		allowUnattendedRSPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
                /**
                 * Stores the new unattended remote support value
                 * */
				ImportExportSettings.pref.UnattendedRemoteSupport(((Boolean) newValue).booleanValue());
				// Returning true lets the checkbox take the new state; returning false would keep
				// the old tick even though the flag was already stored.
				return true;
			}
		});

        /**
         * Preference for unattended location tracking
         * */
		allowUnattendedLocationPreference = (CheckBoxPreference) findPreference("allowUnattendedLocationPreference");
		// Stays false unless a network provider, a GPS provider or the GPS system feature is
		// found; any Throwable during the lookup is logged and also leaves it false.
		boolean hasGPS = false;
		try
		{
			Context context = NixApplication.getAppContext();
			if(context != null)
			{
                /**
                 * May return null if the location service is not supported by the platform.
                 * */
				LocationManager locationManager = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
				if(locationManager != null)
				{
                /**
                 * Location is available if a network or GPS provider or the GPS feature is present
                 * */
					if(locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null || locationManager.getProvider(LocationManager.GPS_PROVIDER) != null || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))
						hasGPS = true;
				}
			}
		}
		catch(Throwable t){
			Logger.logInfo("userPrivacy hasGPS"+t);
		}

		if(!hasGPS)
		{
			// Only reached when no location source was found, so the box is greyed out with a
			// missing-hardware summary, yet its stored value is still shown below.
			allowUnattendedLocationPreference.setEnabled(hasGPS);
			allowUnattendedLocationPreference.setSummary(R.string.gps_hardware_notfound);
		}
		allowUnattendedLocationPreference.setChecked(ImportExportSettings.pref.UnattendedLocationTracking());

		// The new value is stored first; only when it is false and a live tracking instance exists
		// is providerDisabled called, and turning the option on starts nothing here.
		allowUnattendedLocationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
                /**
                 * Stores the new unattended location tracking value
                 * */
				ImportExportSettings.pref.UnattendedLocationTracking(((Boolean) newValue).booleanValue());
                /**
                 * Stops live location tracking when the option is turned off
                 * */
                if (GPSLiveTracking.gpsLiveTracking != null && !((Boolean) newValue).booleanValue())
                    GPSLiveTracking.gpsLiveTracking.providerDisabled();
				return true;
			}
		});

        /**
         * Preference for unattended call log tracking
         * */
		allowUnattendedCallLogPreference = (CheckBoxPreference) findPreference("allowUnattendedCallLogPreference");

		// Call log and SMS flags are read from Settings, not ImportExportSettings.pref, and
		// updateUI uses the same sources.
		allowUnattendedCallLogPreference.setChecked(Settings.UnattendedCallLogTracking());

		allowUnattendedCallLogPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Settings.UnattendedCallLogTracking(((Boolean) newValue).booleanValue());
				return true;
			}
		});


        /**
         * Preference for unattended SMS log tracking
         * */
		allowUnattendedSmsLogPreference = (CheckBoxPreference) findPreference("allowUnattendedSMSLogPreference");

		allowUnattendedSmsLogPreference.setChecked(Settings.UnattendedSmsLogTracking());

		allowUnattendedSmsLogPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Settings.UnattendedSmsLogTracking(((Boolean) newValue).booleanValue());
				return true;
			}
		});


        /**
         * Preference for download notifications
         * */
		downloadNotificationPreference = (CheckBoxPreference) findPreference("downloadNotificationPreference");

		downloadNotificationPreference.setChecked(Settings.downloadNotification());

		downloadNotificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
                /**
                 * Stores the value and shows or hides the download notifications
                 * */
				Settings.downloadNotification(((Boolean) newValue).booleanValue());
				// The same boolean both persists the choice and applies it at once to the download
				// notifications.
				DownloadManagerList.showAllNotification(((Boolean) newValue).booleanValue());
				return true;
			}
		});

        /**
         * Preference for reading text messages with text to speech
         * */
		textMessageTTSPreference = (CheckBoxPreference) findPreference("textMessageTTS");

		textMessageTTSPreference.setChecked(Settings.textMessageTTS());

		textMessageTTSPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Settings.textMessageTTS(((Boolean)newValue).booleanValue());
				// The service is updated right away as well as the stored setting, so no restart
				// is needed for the change to take effect.
				NixService.setTTS(((Boolean)newValue));
				return true;
			}
		});

		disableReplyCheckBoxPreference = (CheckBoxPreference) findPreference("disableReplyCheckBoxPreference");
		// These two boxes are not refreshed by updateUI, so they only pick up outside changes when
		// the screen is created again.
		disableReplyCheckBoxPreference.setChecked(Settings.disableReplyButton());
		disableReplyCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
					// Parses the string form of newValue: "true" in any letter case gives true and
					// every other string gives false, so a Boolean newValue round-trips as
					// expected.
					Settings.disableReplyButton(Boolean.parseBoolean(newValue.toString()));
				return true;
			}
		});
		disableCancelCheckBoxPreference = (CheckBoxPreference) findPreference("disableCancelCheckBoxPreference");
		disableCancelCheckBoxPreference.setChecked(Settings.disableCloseButton());
		disableCancelCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Settings.disableCloseButton(Boolean.parseBoolean(newValue.toString()));
				return true;
			}
		});
	}
	/**
	 * Returns the instance stored by the latest onCreate, or null if this screen has never been
	 * created.
	 */
	public static UserPrivacy getUserPrivacy(){
		return  userPrivacy;
	}
	
	/**
	 * Copies the current stored flags into six checkboxes, for use when they change outside this
	 * screen; it throws if called before onCreate because the fields are still null.
	 */
	protected void updateUI()
	{
		allowUnattendedRSPreference.setChecked(ImportExportSettings.pref.UnattendedRemoteSupport());
		allowUnattendedLocationPreference.setChecked(ImportExportSettings.pref.UnattendedLocationTracking());
		allowUnattendedCallLogPreference.setChecked(Settings.UnattendedCallLogTracking());
		allowUnattendedSmsLogPreference.setChecked(Settings.UnattendedSmsLogTracking());
		downloadNotificationPreference.setChecked(Settings.downloadNotification());
		textMessageTTSPreference.setChecked(Settings.textMessageTTS());
	}
}
