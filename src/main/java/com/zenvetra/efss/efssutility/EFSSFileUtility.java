package com.zenvetra.efss.efssutility;

import com.zenvetra.Settings;

/**
 * Whether the enterprise file store and app store are on for this device.
 */
public class EFSSFileUtility {

	public static boolean isEFSSEnabled() {
		return Settings.EFSSEnabled();
	}

	public static boolean isEASEnabled() {
		return Settings.EASEnabled();
	}
}
