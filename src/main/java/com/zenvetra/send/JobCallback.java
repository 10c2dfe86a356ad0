package com.zenvetra.send;

/**
 * Receives the result of a message sent to the server.
 */
public interface JobCallback {

	void onComplete(JobIx.HttpResultMessage result);
}
