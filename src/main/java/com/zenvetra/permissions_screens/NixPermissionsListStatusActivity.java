package com.zenvetra.permissions_screens;

import android.app.Activity;

/**
 * The list of the agent's permissions and their state.
 */
public class NixPermissionsListStatusActivity extends Activity {
}
