/*
 * Produces grayscale PNG screenshots for remote viewing and passes them to a ScreenshotCallback.
 * screencapUsingSU captures through the enterprise agent and does its own rotation and scaling,
 * while screencap takes an already scaled and rotated bitmap from ScreencapUtiltiy.captureScreen.
 * Both paths convert to grayscale, compress to PNG and pass the bytes, height and width (in that
 * order) to the callback. On failure they give the callback null bytes and zero dimensions. The
 * local path also overwrites the shared static NormalNix.scaleDownRatioX and Y with the
 * original-to-scaled ratios, so the last capture wins.
 */
package com.zenvetra.remotesupport;

import android.content.Context;
import android.graphics.Bitmap;

import com.zallaren.enterpriseagent.Enterprise;
import com.zenvetra.ix.Logger;
import com.zenvetra.ix.NixIxApplication;
import com.zenvetra.ix.ScreenShotUtils;
import com.zenvetra.ix.ScreenshotCallback;
import com.zenvetra.normal.NormalNix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ScreenBufferReader extends Thread {

	/**
	 * Both capture methods are static synchronized, so they share the class lock and one cannot
	 * run while the other is running.
	 */
	public synchronized static void screencapUsingSU(ScreenshotCallback callback, Context context,boolean fullRes) throws IOException,
					InterruptedException {

		try {
			Logger.logRemoteScreenInfo("SCSU::1");

			NixIxApplication.nixIxApplication.getEnterpriseAgent().hasSignaturePermissions();
			// The agent is asked for the screen with zero ratios; unlike captureScreen, this path
			// scales the image itself below.
			Bitmap bitmap = Enterprise.getInstance(context).screencap(0,0,false);
			Logger.logRemoteScreenInfo("SCSU::2");

			int status = bitmap != null ? 0 : -1;

			try {

				if (status == 0 || fullRes) {

					Logger.logRemoteScreenInfo("SCSU:: Captured screen");

					byte[] byteArray = null;
					
					Logger.logRemoteScreenInfo("SCSU:: converting outputstream to byte array");
					Bitmap orientationBitmap = ScreenShotUtils.RotateBitmap(context, bitmap);

					Logger.logRemoteScreenInfo("SCSU:: rotated bitmap");
					
					// Example: a 1080x1920 rotated capture is taller than 470, so getScaledSize
					// returns 264x470.
					int[] newSize = getScaledSize(
							orientationBitmap.getWidth(), orientationBitmap.getHeight());

					Logger.logRemoteScreenInfo("SCSU:: scaling bitmap from "
							+ orientationBitmap.getWidth() + ","
							+ orientationBitmap.getHeight() + " to " + newSize[0] + ","
							+ newSize[1]);

					// With that example the ratios become 1080/264 ≈ 4.09 and 1920/470 ≈ 4.09;
					// they are computed from the same newSize used for scaling, so they match the
					// image that is sent.
					NormalNix.scaleDownRatioX = (float) orientationBitmap
							.getWidth() / newSize[0];
					NormalNix.scaleDownRatioY = (float) orientationBitmap
							.getHeight() / newSize[1];
					Logger.logRemoteScreenInfo("SCSU:: scale down ration is "
							+ NormalNix.scaleDownRatioX + ","
							+ NormalNix.scaleDownRatioY);

					Bitmap scaledbitmap = Bitmap.createScaledBitmap(
							orientationBitmap, newSize[0], newSize[1], true);
					Logger.logRemoteScreenInfo("SCSU:: scaling completed ");

					// The rotated bitmap can be recycled only after createScaledBitmap has read
					// it; each intermediate bitmap is freed once the next stage exists, which
					// limits peak memory.
					ScreenShotUtils.recycleBitmap(orientationBitmap);
					
					Logger.logRemoteScreenInfo("SCSU:: converting image to gray scale ");
					Bitmap grayScaleBitmap = ScreenShotUtils.toGrayscale(
							scaledbitmap);
					Logger.logRemoteScreenInfo("SCSU:: converted image to gray scale ");
					ScreenShotUtils.recycleBitmap(scaledbitmap);
					Logger.logRemoteScreenInfo("SCSU::Recycled scaled bitmap");
					
					ByteArrayOutputStream osStream = new ByteArrayOutputStream();
					    
						Logger.logRemoteScreenInfo("SCSU:: converting bitmap to output stream ");
						// PNG is lossless, so the quality argument 100 does not change the output.
						grayScaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, osStream);
						Logger.logRemoteScreenInfo("SCSU:: converted bitmap to output stream ");
						byteArray = osStream.toByteArray();
						Logger.logRemoteScreenInfo("SCSU:: converted output stream to byte array");
					
					callback.onScreenshotObtained(byteArray, context, grayScaleBitmap.getHeight(),
                            grayScaleBitmap.getWidth());
					Logger.logRemoteScreenInfo("SCSU:: sending byte array,byte array " + (byteArray==null?"0":String.valueOf(byteArray.length)));
					// The gray bitmap is freed only after its height and width have been read for
					// the callback.
					ScreenShotUtils.recycleBitmap(grayScaleBitmap);
					Logger.logRemoteScreenInfo("SCSU::Recycled gray scale bitmap");
					
				} else {
					Logger.logRemoteScreenInfo("SCSU:: failed to capture screen");
					callback.onScreenshotObtained(null,context,0,0);
				}

			} catch (Throwable ex) {
				// Any Throwable raised during conversion, including errors, is logged and reported
				// to the callback as a failed capture.
				Logger.logRemoteScreenInfo("SCSU::Exception while capturing screen in screencapUsingSU of CommandLineResultReader");
				Logger.logRemoteScreenError(ex);
				callback.onScreenshotObtained(null,context,0,0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onScreenshotObtained(null,context,0,0);
		}
	}
	
	public synchronized static void screencap(ScreenshotCallback callback, Context context) throws IOException,
				InterruptedException {

		try {
			Logger.logRemoteScreenInfo("SC::1");

			// captureScreen returns a bitmap that is already scaled and rotated, or null when the
			// agent call throws RemoteException.
			Bitmap bitmap = ScreencapUtiltiy.captureScreen(context);
			Logger.logRemoteScreenInfo("SC::2");
			if (bitmap != null) {

				byte[] byteArray = null;											
				ByteArrayOutputStream osStream = new ByteArrayOutputStream();
				Logger.logRemoteScreenInfo("SC:: converting image to gray scale ");
				Bitmap grayscale = ScreenShotUtils.toGrayscale(bitmap);
				Logger.logRemoteScreenInfo("SC:: converted image to gray scale ");
				ScreenShotUtils.recycleBitmap(bitmap);
				grayscale.compress(Bitmap.CompressFormat.PNG, 100, osStream);
				Logger.logRemoteScreenInfo("SC:: converted bitmap to output stream ");
				byteArray = osStream.toByteArray();
				Logger.logRemoteScreenInfo("SC:: converted output stream to byte array");

				callback.onScreenshotObtained(byteArray, context,
                        grayscale.getHeight(), grayscale.getWidth());

				ScreenShotUtils.recycleBitmap(grayscale);
				Logger.logRemoteScreenInfo("SC::recycled gray scale");

				if (osStream != null)
				{
				    osStream.close();
					Logger.logRemoteScreenInfo("SC::closed stream");
				}
				
			} else {
				Logger.logRemoteScreenInfo("SC:: failed to capture screen");
				callback.onScreenshotObtained(null,context,0,0);
			}

			Logger.logRemoteScreenInfo("SC::3");
		} catch (Exception e) {

			e.printStackTrace();
			callback.onScreenshotObtained(null,context,0,0);
		}
	}

    /**
     * Fits the image into a 470x470 box while keeping its aspect ratio, and unlike getScaledSize
     * it also enlarges smaller images. Example 1080x1920: the ratios are 0.435 and 0.245, the
     * smaller one wins, and the result is 264x470. A 200x100 image uses 2.35 and becomes 470x235.
     */
    public static int[] getNewScaledSize(int imgWidth, int imgHeight) {
        Logger.logRemoteScreenEntering();
        int maxWidth = 470;
        int maxHeight = 470;
        float widthRatio = (float) maxWidth / imgWidth;
        float heightRatio = (float) maxHeight / imgHeight;
        int newWidth = imgWidth;
        int newHeight = imgHeight;
        try {
            // Use the smaller ratio so the image fits in both dimensions
            float maxRatio = Math.min(widthRatio, heightRatio);

            // Scale the image up or down
            newWidth = Math.round(imgWidth * maxRatio);
            newHeight = Math.round(imgHeight * maxRatio);
        } catch (Exception ex) {
            Logger.logRemoteScreenInfo("SS::while calculating new scaled image size");
            Logger.logRemoteScreenError(ex);
        }
        Logger.logRemoteScreenExiting();
        return new int[]{Math.round(newWidth), Math.round(newHeight)};
    }

    /**
     * Shrinks only images with a side above 470. The longer side becomes 470 and the other is
     * truncated; images within the limit come back unchanged. Example 1080x1920: the aspect ratio
     * is 0.5625, so the height becomes 470 and the width (int)(470/1920*1080) = 264. A square
     * image larger than 470 becomes 470x470.
     */
    public static int[] getScaledSize(float originalWidth, float
            originalHeight) {
        float newWidth = originalWidth;
        float newHeight = originalHeight;

        int maxSize = 470; // max Height and Width of the image.
        float aspectRatio = originalWidth / originalHeight;

        if (originalHeight > maxSize || originalWidth > maxSize) {
            if (aspectRatio < 1) {
                newHeight = maxSize;
                newWidth = ((int) (maxSize / originalHeight * originalWidth));
            } else if (aspectRatio > 1) {
                newWidth = maxSize;
                newHeight = ((int) (maxSize / originalWidth * originalHeight));
            } else {
                newHeight = newWidth = maxSize;
            }
        }

        return new int[]{Math.round(newWidth), Math.round(newHeight)};
    }

}
