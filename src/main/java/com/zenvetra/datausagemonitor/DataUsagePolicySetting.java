package com.zenvetra.datausagemonitor;

/**
 * The data usage policy from the server; with the default policy usage is refreshed daily.
 */
public class DataUsagePolicySetting {

	public static DataUsagePolicySetting dataUsageSettings;

	public boolean isDefault;
}
