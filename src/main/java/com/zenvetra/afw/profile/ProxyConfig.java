/*
 * Holds proxy type, server, port and PAC URL; with no no-argument constructor, Gson builds it
 * without running the constructor.
 */
package com.zenvetra.afw.profile;

public class ProxyConfig {


	public String proxyType;
	public String proxyServer;
	public int proxyPort;
	public String proxyPACUrl;

	public ProxyConfig(String proxyType,String proxyServer, int proxyPort, String proxyPACUrl) {
		this.proxyServer = proxyServer;
		this.proxyPort = proxyPort;
		this.proxyType = proxyType;
		this.proxyPACUrl = proxyPACUrl;
	}


}
