/*
 * Captures the device screen for ScreenBufferReader.screencap. captureScreen reads the display
 * size, derives a scaled size and the matching ratios and stores them in shared static fields. It
 * then asks the enterprise agent for a capture at those ratios and rotates the result to the
 * current orientation. Separately, a static initializer resolves a screenshot(int,int) method by
 * reflection, which getScreenshot calls directly.
 */
package com.zenvetra.remotesupport;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.zallaren.enterpriseagent.Enterprise;
import com.zenvetra.ix.Logger;
import com.zenvetra.ix.ScreenShotUtils;
import com.zenvetra.normal.NormalNix;

import java.lang.reflect.Method;

public class ScreencapUtiltiy {

	private static Method screenshotMethod;

	static {

		// Looks the method up on Surface first and on android.view.SurfaceControl only if that
		// fails; setAccessible lets it be called even if it is not public. Lookup failures are
		// logged rather than thrown, so a missing method does not stop the class from loading.
		try {
			screenshotMethod = Surface.class.getDeclaredMethod("screenshot",
					int.class, int.class);

			if (screenshotMethod != null) {
				screenshotMethod.setAccessible(true);
			}

		}

		catch (Throwable e) {
			Logger.logRemoteScreenInfo("1st Method not found. "
					+ e.getMessage());
		}

		if (screenshotMethod == null) {
			try {
				screenshotMethod = Class
						.forName("android.view.SurfaceControl")
						.getDeclaredMethod("screenshot", int.class, int.class);
				if (screenshotMethod != null) {
					screenshotMethod.setAccessible(true);
				}

			} catch (Throwable e) {
				Logger.logRemoteScreenInfo("2nd Method not found. "
						+ e.getMessage());
			}
		}

	}
	int newSize[];

	public synchronized static Bitmap captureScreen(Context context) {
		Bitmap img = null, orientationBitmap = null;

		try {
			
			// A new ScreenSize replaces the shared one on every call, so readers see only the
			// latest display size.
			ScreenSize.currentScreenSize = new ScreenSize();
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			ScreenSize.currentScreenSize.currentWidth = display.getWidth();
			ScreenSize.currentScreenSize.currentHeight = display.getHeight();
			int[] newSize = ScreenBufferReader.getScaledSize(ScreenSize.currentScreenSize.currentWidth,ScreenSize.currentScreenSize.currentHeight);

			Logger.logRemoteScreenInfo("CS::scaling bitmap from "
					+ ScreenSize.currentScreenSize.currentWidth + ","
					+ ScreenSize.currentScreenSize.currentHeight + " to " + newSize[0]
					+ "," + newSize[1]);
			
			
			// Example: a 1080x1920 display scales to 264x470, giving ratios of about 4.09 on both
			// axes, which are then passed to the agent.
			NormalNix.scaleDownRatioX = (float) ScreenSize.currentScreenSize.currentWidth
					/ newSize[0];
			NormalNix.scaleDownRatioY = (float) ScreenSize.currentScreenSize.currentHeight
					/ newSize[1];
			Logger.logRemoteScreenInfo("CS::scale down ration is "
					+ NormalNix.scaleDownRatioX + ","
					+ NormalNix.scaleDownRatioY);
		

			img =Enterprise.getInstance(context).screencap(NormalNix.scaleDownRatioX,NormalNix.scaleDownRatioY,false);
			orientationBitmap = ScreenShotUtils.RotateBitmap(context, img);

			Logger.logRemoteScreenInfo("CS::rotated bitmap");
			return orientationBitmap;

		} catch (RemoteException e) {
			Logger.logRemoteScreenEntering();

		}

		// Reached when the agent call throws RemoteException; ScreenBufferReader.screencap treats
		// null as a failed capture.
		return null;
	}

	/**
	 * Invokes the reflected static method with the requested size. If neither lookup succeeded the
	 * field is null; the resulting exception is logged and null is returned.
	 */
	public static Bitmap getScreenshot(int newWidth, int newHeight) {
		try {
			Logger.logRemoteScreenInfo("GS::Capturing screen");
			return (Bitmap) screenshotMethod.invoke(null, newWidth, newHeight);
		} catch (Exception e) {
			Logger.logRemoteScreenError(e);
			Logger.logRemoteScreenInfo("GS::Error while capturing screenshot");
		}
		return null;
	}
}
