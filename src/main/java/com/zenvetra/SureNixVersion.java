package com.zenvetra;

/**
 * The agent's version as the home screen shows it.
 */
public class SureNixVersion {

	public static final String preSureNixVersionForSureLock = "Nix";
}
