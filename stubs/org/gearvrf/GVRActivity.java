/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class GVRActivity extends Activity {

	private LinearLayout panels;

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
	 * The activity's content that hosts the view panels, one under the other.
	 */
	public LinearLayout getPanels() {
		if (panels == null) {
			panels = new LinearLayout(this);
			panels.setOrientation(LinearLayout.VERTICAL);
			ScrollView content = new ScrollView(this);
			content.addView(panels);
			setContentView(content);
		}
		return panels;
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
