package com.zenvetra.deepThought;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;
import com.zenvetra.NixApplication;
import com.zenvetra.Settings;

public class DeepThoughtUtility {

	/**
	 * Counts as shown only when the launcher component is explicitly enabled; the default state
	 * counts as hidden.
	 */
	public static boolean isDeepthoughtShown() {
		return isComponentEnable(new ComponentName(Settings.cntxt, WebViewForDeepThought.class));
	}

	/**
	 * Any error while reading the state is treated as disabled.
	 */
	private static boolean isComponentEnable(ComponentName componentName) {
		try {
			return Settings.cntxt.getPackageManager().getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		} catch (Throwable e) {
			Logger.logError(e);
		}
		return false;
	}

	/**
	 * DONT_KILL_APP keeps the app process running when the component state changes.
	 */
	public static void showLauncher(Context context) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, WebViewForDeepThought.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	public static void hideLauncher(Context context) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, WebViewForDeepThought.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}

	public static void disableDeepThought() {
		hideLauncher(NixApplication.getAppContext());
	}

	/**
	 * Hides when authentication failed, the feature is off or the display name is blank, and shows
	 * otherwise. The current state is checked first, so nothing changes when it already matches.
	 */
	public static void showOrHideDeepThought()
	{
		//if authentication passed but enable deep thought(EnableDeepthought) configured = 0,remove deep thought
		//if configuration changed or if authenication failed but deep thought present remove it
		//show deep thought if EnableDeepThought = 1 & the AD user display name is not blank
		if( (!Settings.isAuthenticationPassed() || !Settings.enableDeepThought() ||  Util.isNullOrWhitespace(Settings.ADUserDisplayName()) )) 
		{
			if(isDeepthoughtShown())
				disableDeepThought();
		}
		else if(!isDeepthoughtShown())
		{				
			showLauncher(NixApplication.getAppContext());
		}		
	}
}
