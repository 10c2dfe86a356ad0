/*
 * Describes one Wi-Fi network: SSID, security and EAP settings, credentials and certificate data
 * held as strings. Numeric settings are boxed Integers, so fields absent from JSON remain null.
 */
package com.zenvetra.afw.profile;

public class WifiConfigurationPolicy {
	public String ssid                   ;
	public Boolean autoConnect              ;
	public Integer eapMethod                ;
	public Integer securityType             ;
	public Boolean hiddenNetwork            ;
	public String password               ;
	public String identity               ;
	public String anonymousIdentity      ;
	public Integer phase2                   ;
	public String userCertificatePassword;
	public String userCertificateData    ;
	public String caCertificateData      ;



}
