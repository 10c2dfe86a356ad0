package com.zallaren.enterpriseagent.client;

/**
 * Client of the enterprise agent app.
 */
public class EnterpriseAgentClient {

	/**
	 * LOCAL: the agent's own provider is used; REMOTE: the enterprise agent app is bound.
	 */
	public enum CONNECTIONSTATUS {
		LOCAL, REMOTE
	}
}
