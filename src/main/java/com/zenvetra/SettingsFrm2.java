package com.zenvetra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The agent's settings: they open on the privacy settings.
 */
public class SettingsFrm2 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, UserPrivacy.class));
		finish();
	}
}
