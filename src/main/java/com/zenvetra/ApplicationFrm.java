package com.zenvetra;

import android.app.Activity;

/**
 * The lock screen shown over a blocked app.
 */
public class ApplicationFrm extends Activity {
}
