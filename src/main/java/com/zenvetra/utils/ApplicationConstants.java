package com.zenvetra.utils;

/**
 * Values shared by the agent's parts.
 */
public class ApplicationConstants {

	/**
	 * The connectivity diagnostics text shown on the home screen.
	 */
	public static StringBuilder diagonistics = new StringBuilder();
}
