package com.zenvetra.compliancejob;

/**
 * Names of the compliance policy: the periods of a rule's delay, and the rules and actions.
 */
public class ComplianceConst {

	public static final String Seconds = "Seconds";
	public static final String Minutes = "Minutes";
	public static final String Hours = "Hours";
	public static final String Days = "Days";
	public static final String Months = "Months";

	public enum Rule {
		OSVersionRule, JailBrokenRootedRule, OnlineDeviceConnectivityRule, SimChangeRule, PasscodePolicyRule,
		Send_Message, Lock_Device, Move_To_Blacklist, Wipe_The_Device, Email_Notification, Apply_Job
	}
}
