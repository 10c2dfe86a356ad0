package com.zenvetra;

import android.os.Build;

/**
 * Helpers of the agent.
 */
public class Utility {

	public static boolean isBuildVersionNougatAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
}
