/*
 * Policy for one Play Store package: pinning, kiosk and required flags, plus permission grant
 * states and app restrictions. The no-argument constructor serves Gson when Profile.fromJson fills
 * these in.
 */
package com.zenvetra.afw.profile;

import java.util.List;

public class PlayStoreApplicationPolicy {

	public String packageId;
	public Boolean requiresApp;
	public Boolean allowPinnigApp;
	public Boolean allowInKioskMode;
	public List<PermissionGrantState> permissionGrantState;
	public List<AppRestriction> appRestriction;
	

	public PlayStoreApplicationPolicy() {
	}

	/**
	 * Parameter order differs from field order: allowPinnig comes before requireApp and allowKiosk
	 * is last, so positional callers must follow it.
	 */
	public PlayStoreApplicationPolicy(String Id, Boolean allowPinnig,
									  Boolean requireApp, List<PermissionGrantState> mPermissionGrantState,
									  List<AppRestriction> mAppRestriction, Boolean allowKiosk) {
		packageId = Id;
		allowPinnigApp = allowPinnig;
		requiresApp = requireApp;
		permissionGrantState = mPermissionGrantState;
		appRestriction = mAppRestriction;
		allowInKioskMode = allowKiosk;
	}

}
