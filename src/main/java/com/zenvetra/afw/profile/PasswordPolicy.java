/*
 * Holds password and screen-lock limits as boxed Integers, so a value absent from the profile JSON
 * stays null rather than zero.
 */
package com.zenvetra.afw.profile;

public class PasswordPolicy {

	public Integer quality;
	public Integer maximumTimeToLock;
	public Integer maximumFailedAttempts;
	public Integer historyLength;
	public Integer expirationTimeout;
	public Integer minimumLength;
	public Integer workProfileQuality;
	public Integer workProfileMinimumLength;


}
