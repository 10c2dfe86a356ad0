package com.zenvetra.enterpriseppstore.util;

/**
 * Names used by the enterprise app store.
 */
public class Const {

	public static final String packageName = "packageName";
	public static final String eam_web_app_button_action = "com.zenvetra.enterpriseppstore.WEB_APP_BUTTON";
}
