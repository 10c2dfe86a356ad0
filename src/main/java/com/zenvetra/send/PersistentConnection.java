package com.zenvetra.send;

import com.zenvetra.NixService;

/**
 * The agent's connection to its server: the long-poll thread.
 */
public class PersistentConnection {

	private final LongPollThread thread = new LongPollThread();

	public void connect() {
		thread.start();
	}

	public LongPollThread getThread() {
		return thread;
	}

	public void disconnect() {
		thread.disconnect();
	}

	/**
	 * Polls the server again at once, e.g. when the network comes back.
	 */
	public static void reconnectNow() {
		PersistentConnection connection = NixService.longPollConnection;
		if (connection != null) {
			connection.thread.wakeUp();
		}
	}
}
