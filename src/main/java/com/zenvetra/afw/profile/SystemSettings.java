/*
 * Holds device restriction switches, a kiosk exit password, a system update window and
 * factory-reset-protection admins. Every toggle is a boxed Boolean, so null means the profile JSON
 * did not set it, which is distinct from false.
 */
package com.zenvetra.afw.profile;

import java.util.List;

public class SystemSettings {
	public Boolean disableSMS;
	public Boolean disableOutgoingCall;
	public Boolean disableOutgoingBeam ;
	public Boolean disableAppsInstallation   ;
	public Boolean disableAppsUninstallation ;
	public Boolean disableFactoryReset       ;
	public Boolean disableNetworkReset       ;
	public Boolean disableVolume             ;
	public Boolean disableDataRoaming        ;
	public Boolean disableBluetoothConfiguration    ;
	public Boolean disableWifiConfiguration         ;
	public Boolean disableMobileNetworksConfiguration    ;
	public Boolean disableAccounts                  ;
	public Boolean disableCredentialsConfiguration  ;
	public Boolean disableVPNConfiguration          ;
	public Boolean disableTetheringConfiguration    ;
	public Boolean disableAppControl                ;
	public Boolean kioskMode                        ;
	public Boolean disableCrossProfileCopyPaste;
	public Boolean disableAddUser;
	public Boolean disableRemoveUser;
	public Boolean disableScreenCapture;
	public Boolean disableMicrophone;
	public Boolean disableSafeMode;
	public Boolean disableWallpaper;
	public Boolean disableUSBFileTransfer;
	public Boolean disableLocationSharing;
	public String kioskExitPassword;
	/**
	 * These two are Integer codes rather than Booleans, so they can carry more than on and off.
	 */
	public Integer unknownSources;
	public Integer usbDebugging;

	public Integer systemUpdatePolicy;
	/**
	 * The window start and end are plain Integers; nothing here checks their range or that start
	 * comes before end.
	 */
	public Integer windowedSystemUpdateStartTime;
	public Integer windowedSystemUpdateEndTime;
	public Boolean enableAllSystemApps;
	/**
	 * Stays null when the profile JSON omits it.
	 */
	public List<FactoryResetProtectionAdmin> factoryResetProtectionAdmin;

}
