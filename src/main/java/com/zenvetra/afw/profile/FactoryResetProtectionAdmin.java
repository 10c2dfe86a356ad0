/*
 * Pairs an email address with an account ID; SystemSettings keeps a list of these.
 */
package com.zenvetra.afw.profile;

public class FactoryResetProtectionAdmin {

	public String emailAddress;
	public String accountID;
}
