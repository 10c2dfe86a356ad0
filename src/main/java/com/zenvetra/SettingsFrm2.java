package com.zenvetra;

import android.app.Activity;

/**
 * The agent's settings screen.
 */
public class SettingsFrm2 extends Activity {
}
