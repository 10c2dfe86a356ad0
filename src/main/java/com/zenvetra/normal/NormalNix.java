package com.zenvetra.normal;

import com.zenvetra.ix.NixIx;

/**
 * The nix provider of devices without a vendor SDK.
 */
public class NormalNix implements NixIx {

	/**
	 * How much the last capture was scaled down, to map its points back to the screen.
	 */
	public static float scaleDownRatioX = 1f;
	public static float scaleDownRatioY = 1f;
}
