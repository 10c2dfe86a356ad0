package com.zenvetra;

import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import com.zallaren.common.ui.ImportExportSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserPrivacyTest extends AgentTest {

	@Test
	@SuppressWarnings("deprecation")
	public void eachCheckboxWritesItsSetting() {
		UserPrivacy screen = Robolectric.buildActivity(UserPrivacy.class).setup().get();
		for (String key : new String[] { "allowUnattendedRSPreference", "allowUnattendedLocationPreference", "allowUnattendedCallLogPreference",
				"allowUnattendedSMSLogPreference", "downloadNotificationPreference", "textMessageTTS", "disableReplyCheckBoxPreference",
				"disableCancelCheckBoxPreference" }) {
			CheckBoxPreference preference = (CheckBoxPreference) screen.findPreference(key);
			preference.getOnPreferenceChangeListener().onPreferenceChange(preference, true);
		}

		assertTrue(ImportExportSettings.pref.UnattendedRemoteSupport());
		assertTrue(Settings.UnattendedCallLogTracking());
		assertTrue(Settings.UnattendedSmsLogTracking());
		assertTrue(Settings.downloadNotification());
		assertTrue(Settings.textMessageTTS());
		assertTrue(Settings.disableReplyButton());
		assertTrue(Settings.disableCloseButton());
	}
}
