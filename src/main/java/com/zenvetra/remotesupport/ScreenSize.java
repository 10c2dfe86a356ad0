/*
 * Holds the last display width and height, replaced on every captureScreen call.
 */
package com.zenvetra.remotesupport;

public class ScreenSize {
	public static ScreenSize currentScreenSize;
	public int currentHeight;
	public int currentWidth;
	
}
