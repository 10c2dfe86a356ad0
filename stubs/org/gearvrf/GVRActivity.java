/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class GVRActivity extends Activity {

	private FrameLayout panels;

	/**
	 * Binds a new context to the main and runs its onInit after the caller returns.
	 */
	public void setMain(final GVRMain main, String settingsFileName) {
		final GVRContext context = new GVRContext(this);
		main.gvrContext = context;
		context.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				try {
					main.onInit(context);
				} catch (Throwable t) {
					throw new RuntimeException(t);
				}
			}
		});
	}

	/**
	 * The activity's content that hosts the view panels.
	 */
	public FrameLayout getPanels() {
		if (panels == null) {
			panels = new FrameLayout(this);
			setContentView(panels);
		}
		return panels;
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
