/*
 * Pairs an always-on lockdown flag with a package name that defaults to null.
 */
package com.zenvetra.afw.profile;

public class VpnConfig {
	public boolean vpnAlwaysOnLockdownEnabled;
	public String vpnAlwaysOnPackageName = null;

}
