package com.zenvetra.ix;

import android.content.Context;

/**
 * Receives a captured screen: the PNG bytes and the image's size; null bytes and 0,0 when the
 * capture failed.
 */
public interface ScreenshotCallback {

	void onScreenshotObtained(byte[] png, Context context, int height, int width);
}
