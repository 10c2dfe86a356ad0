package com.zenvetra.efss.splashscreen;

import android.app.Activity;

/**
 * The enterprise file store.
 */
public class EFSSSplashScreen extends Activity {
}
