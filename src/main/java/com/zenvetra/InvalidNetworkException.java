package com.zenvetra;

/**
 * The device is not on a network that the job may use.
 */
public class InvalidNetworkException extends Exception {

	public InvalidNetworkException(String message) {
		super(message);
	}
}
