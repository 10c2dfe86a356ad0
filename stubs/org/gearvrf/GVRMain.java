/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

public abstract class GVRMain {

	GVRContext gvrContext;

	public void onInit(GVRContext gvrContext) throws Throwable {
	}

	public void onStep() {
	}

	public boolean onBackPress() {
		return false;
	}

	public GVRTexture getSplashTexture(GVRContext gvrContext) {
		return null;
	}

	public final GVRContext getGVRContext() {
		return gvrContext;
	}
}
