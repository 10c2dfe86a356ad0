/*
 * Plain data holder for connection settings and a sticky flag, all public mutable fields.
 */
package com.zenvetra.afw.profile;

public class AfwNixSetting {

	public String protocol;
	public String customerId;
	public String deviceId;
	public String server;
	public Boolean stickyByod;
	public String name;

}
