package com.zenvetra;

import android.app.Activity;

/**
 * Explains the screen-capture consent that remote control needs.
 */
public class RemoteControlLollipopAlert extends Activity {
}
