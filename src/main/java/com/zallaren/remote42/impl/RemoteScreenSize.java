package com.zallaren.remote42.impl;

import android.content.Context;

/**
 * The screen's current size, its size in natural orientation, and the degrees that turn the
 * current one back to it.
 */
public class RemoteScreenSize {

	public int currentWidth;
	public int currentHeight;
	public int defaultWidth;
	public int defaultHeight;
	public float degreeRotation;

	/**
	 * True when the screen is turned by 90 or 270 degrees, so width and height are swapped.
	 */
	public boolean requiresRotation(Context context) {
		return degreeRotation % 180 != 0;
	}

	@Override
	public String toString() {
		return "current " + currentWidth + "x" + currentHeight + ", default " + defaultWidth + "x" + defaultHeight
				+ ", rotation " + degreeRotation;
	}
}
