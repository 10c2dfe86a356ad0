package com.zallaren.utility.general;

import android.content.Context;

/**
 * Android for Work checks of the root tools: the agent's own.
 */
public class AfwUtility {

	public static boolean isProfileOwnerApp(Context context) {
		return com.zenvetra.afw.AfwUtility.isProfileOwnerApp(context);
	}
}
