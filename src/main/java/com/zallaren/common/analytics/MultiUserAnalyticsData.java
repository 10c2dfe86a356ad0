/*
 * Holds one login session read back from the multi-user table. Login and logout text is parsed
 * with MultiUserAnalytics.formatDate, so a missing or unparsable time becomes null.
 */
package com.zallaren.common.analytics;

import java.util.Date;

public class MultiUserAnalyticsData {
	
	private int id = -1;
	private String userName = "";
	private Date login = null;
	private Date logout = null;
	private String logoutType = "";
	
	
	public MultiUserAnalyticsData(int id, String userName,String login,String logout, String logouttype) {
		this.id = id;
		this.userName = userName;
		this.login = MultiUserAnalytics.formatDate(login);
		this.logout = MultiUserAnalytics.formatDate(logout);
		// Stays null for a session that has not logged out yet.
		this.logoutType = logouttype;
	}


	public int getId() {
		return id;
	}


	public String getUserName() {
		return userName;
	}


	public Date getLogin() {
		return login;
	}



	public Date getLogout() {
		return logout;
	}


	public String getLogoutType() {
		return logoutType;
	}

}
