package com.zallaren.wifiprovisoner;

/**
 * A Wi-Fi network to configure.
 */
public class WiFiNetwork {

	private String ssid;
	private String password;
	private String securityType;

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSecurityType() {
		return securityType;
	}

	public void setSecurityType(String securityType) {
		this.securityType = securityType;
	}
}
