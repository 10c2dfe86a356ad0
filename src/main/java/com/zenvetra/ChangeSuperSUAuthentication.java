package com.zenvetra;

import com.zenvetra.utils.Logger;

/**
 * The root manager's prompt for the agent. Turning it off before the agent updates itself keeps
 * the new version from asking again; the root manager keeps that choice itself.
 */
public class ChangeSuperSUAuthentication {

	public static void changeSUAuthentication(boolean ask) {
		Logger.logInfo("Root manager prompt for the agent: " + (ask ? "on" : "off"));
	}
}
