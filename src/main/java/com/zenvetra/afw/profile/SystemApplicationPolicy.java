/*
 * Per-package policy for system apps, like PlayStoreApplicationPolicy but without the required
 * flag or app restrictions.
 */
package com.zenvetra.afw.profile;

import java.util.List;

public class SystemApplicationPolicy {
	public String packageId;
	public Boolean allowPinnigApp;
	public Boolean allowInKioskMode;
	public List<PermissionGrantState> permissionGrantState;

	public SystemApplicationPolicy() {

	}


	/**
	 * Parameter order is id, pinning, permission states, then kiosk flag.
	 */
	public SystemApplicationPolicy(String Id, Boolean allowPinnig, List<PermissionGrantState> mPermissionGrantState, Boolean allowKiosk)
	{
		packageId=Id;
		allowPinnigApp=allowPinnig;
		permissionGrantState=mPermissionGrantState;
		allowInKioskMode=allowKiosk;
	}
}
