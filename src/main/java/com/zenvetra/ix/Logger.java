package com.zenvetra.ix;

/**
 * The agent's logger as the ix classes name it, with the remote-support entries.
 */
public class Logger extends com.zenvetra.utils.Logger {

	public static void logRemoteScreenInfo(String message) {
		logInfo(message);
	}

	public static void logRemoteScreenError(Throwable t) {
		logError(t);
	}

	public static void logRemoteScreenEntering() {
		logEntering();
	}

	public static void logRemoteScreenExiting() {
		logExiting();
	}
}
