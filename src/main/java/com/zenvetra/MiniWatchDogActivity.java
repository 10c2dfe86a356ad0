package com.zenvetra;

import android.app.Activity;

/**
 * Brings the agent back to the front.
 */
public class MiniWatchDogActivity extends Activity {
}
