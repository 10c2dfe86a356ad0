package com.zallaren.permission_screens.common.ui;

import android.app.Activity;

/**
 * Base of the permission screens; the screen type comes as an extra.
 */
public class SuperPermissionScreenActivity extends Activity {

	public static final String SCREEN_TYPE_KEY = "ScreenType";
}
