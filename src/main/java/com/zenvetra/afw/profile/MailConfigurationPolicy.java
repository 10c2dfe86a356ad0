/*
 * Holds mail account settings as public fields; the flags are boxed Integers, so a field absent
 * from the profile JSON stays null.
 */
package com.zenvetra.afw.profile;

public class MailConfigurationPolicy {

	public String hostName;
	public String emailAddress;
	public String userName;
	public Integer sslRequired;
	public Integer syncWindow;
	public String deviceIdentifier;
	public String emailSignature;
	public Integer trustAllCertificate;
	public String loginCertificateAlias;
}
