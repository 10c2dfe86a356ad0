package com.zallaren.enterpriseagent;

/**
 * Helpers for answers of the enterprise agent.
 */
public class EnterpriseAgentUtil {

	public static boolean stringToboolean(String value) {
		return Boolean.parseBoolean(value);
	}
}
