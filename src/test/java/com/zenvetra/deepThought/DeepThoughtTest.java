package com.zenvetra.deepThought;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenvetra.AgentTest;
import com.zenvetra.R;
import com.zenvetra.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepThoughtTest extends AgentTest {

	@Test
	public void portalIsShownFromTheSettingsAndOpensTheServersPage() {
		assertFalse(DeepThoughtUtility.isDeepthoughtShown());
		Settings.setProp("ADUserDisplayName", "Ana");
		Settings.sharedPref.importNewSettings(java.util.Collections.singletonMap("isAuthenticationPassed", true));
		Settings.sharedPref.importNewSettings(java.util.Collections.singletonMap("EnableDeepThought", true));
		Settings.setProp("CustomerID", "12345");

		DeepThoughtUtility.showOrHideDeepThought();
		assertTrue(DeepThoughtUtility.isDeepthoughtShown());

		WebViewForDeepThought portal = Robolectric.buildActivity(WebViewForDeepThought.class).setup().get();
		WebView webView = portal.findViewById(R.id.webView);
		assertEquals("http://127.0.0.1:" + server.port() + "/console/SSP/ssplogin?customerId=12345&action=validate",
				shadowOf(webView).getLastLoadedUrl());
	}
}
