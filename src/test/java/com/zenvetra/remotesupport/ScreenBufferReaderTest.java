package com.zenvetra.remotesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zenvetra.NixApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenBufferReaderTest {

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void captureIsAGreyPngOfAtMost470Pixels() throws Exception {
		final byte[][] png = new byte[1][];
		final int[] size = new int[2];
		ScreenBufferReader.screencapUsingSU((bytes, context, height, width) -> {
			png[0] = bytes;
			size[0] = width;
			size[1] = height;
		}, NixApplication.getAppContext(), false);

		assertNotNull(png[0]);
		Bitmap image = BitmapFactory.decodeByteArray(png[0], 0, png[0].length);
		assertEquals(size[0], image.getWidth());
		assertEquals(size[1], image.getHeight());
		assertTrue(Math.max(image.getWidth(), image.getHeight()) <= 470);
		int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
		assertEquals(Color.red(pixel), Color.green(pixel));
		assertEquals(Color.green(pixel), Color.blue(pixel));
	}

	@Test
	public void captureSizeOnlyShrinksIntoTheBox() {
		assertEquals(264, ScreenBufferReader.getScaledSize(1080, 1920)[0]);
		assertEquals(470, ScreenBufferReader.getScaledSize(1080, 1920)[1]);
		assertEquals(200, ScreenBufferReader.getScaledSize(200, 100)[0]);
		assertEquals(470, ScreenBufferReader.getNewScaledSize(200, 100)[0]);
	}
}
