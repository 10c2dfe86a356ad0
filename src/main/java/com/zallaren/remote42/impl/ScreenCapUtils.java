package com.zallaren.remote42.impl;

/**
 * Screen size that remote-support captures are taken at.
 */
public class ScreenCapUtils {

	public static RemoteScreenSize screenSize;
}
