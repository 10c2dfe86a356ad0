package com.zenvetra.ix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Image helpers of the screen capture.
 */
public class ScreenShotUtils {

	/**
	 * Turns a capture taken in the display's natural orientation to the way the screen is turned
	 * now.
	 */
	public static Bitmap RotateBitmap(Context context, Bitmap bitmap) {
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(360 - rotation * 90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap toGrayscale(Bitmap bitmap) {
		Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix noColour = new ColorMatrix();
		noColour.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(noColour));
		new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
		return grey;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
