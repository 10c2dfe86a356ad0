package com.zenvetra.enterpriseppstore.splashScreen;

import android.app.Activity;

/**
 * The enterprise app store.
 */
public class SplashScreenActivity extends Activity {
}
