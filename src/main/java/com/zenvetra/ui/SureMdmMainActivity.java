package com.zenvetra.ui;

import android.app.Activity;

/**
 * The agent's main screen outside VR.
 */
public class SureMdmMainActivity extends Activity {

	/**
	 * A settings import is running.
	 */
	public static boolean importInProgress = false;
}
