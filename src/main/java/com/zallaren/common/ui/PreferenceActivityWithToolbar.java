package com.zallaren.common.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.zenvetra.R;

/**
 * A preference screen under a title bar.
 */
public class PreferenceActivityWithToolbar extends PreferenceActivity {

	protected TextView settings_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_with_toolbar);
		settings_title = findViewById(R.id.settings_title);
	}
}
