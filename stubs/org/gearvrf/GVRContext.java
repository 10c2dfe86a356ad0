/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import org.gearvrf.io.GVRInputManager;

public class GVRContext {

	private final GVRActivity activity;
	private final GVRApplication application;
	private final GVRScene mainScene = new GVRScene();
	private final GVRInputManager inputManager = new GVRInputManager();
	private final GVRAssetLoader assetLoader = new GVRAssetLoader();

	GVRContext(GVRActivity activity) {
		this.activity = activity;
		application = new GVRApplication(activity);
	}

	public Context getContext() {
		return activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public GVRApplication getApplication() {
		return application;
	}

	public GVRScene getMainScene() {
		return mainScene;
	}

	public GVRInputManager getInputManager() {
		return inputManager;
	}

	public GVRAssetLoader getAssetLoader() {
		return assetLoader;
	}

	public GVRMesh createQuad(float width, float height) {
		return new GVRMesh();
	}

	/**
	 * Runs later on the main looper, in the order given.
	 */
	public void runOnGlThread(Runnable runnable) {
		GVRActivity.post(runnable);
	}

	public void runOnTheFrameworkThread(Runnable runnable) {
		GVRActivity.post(runnable);
	}

	public void showToast(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
