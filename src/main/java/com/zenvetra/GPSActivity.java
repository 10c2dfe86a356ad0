package com.zenvetra;

import android.app.Activity;

/**
 * Base of the agent's short screens that only ask the system for something and close.
 */
public class GPSActivity extends Activity {
}
