/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf.scene_objects;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.gearvrf.GVRActivity;
import org.gearvrf.GVRContext;
import org.gearvrf.GVRSceneObject;
import org.gearvrf.IViewEvents;

/**
 * A panel of Android views: the layout is inflated with the activity as context and hosted in the
 * activity's view tree, shown while the panel is in the scene; onInitView and onStartRendering
 * follow after the constructor returned.
 */
public class GVRViewSceneObject extends GVRSceneObject {

	private final RootViewGroup rootView;

	public GVRViewSceneObject(GVRContext gvrContext, int layoutId, final IViewEvents listener) {
		this(gvrContext, View.inflate(gvrContext.getActivity(), layoutId, null));
		final View view = rootView.getChildAt(0);
		gvrContext.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				listener.onInitView(GVRViewSceneObject.this, view);
				listener.onStartRendering(GVRViewSceneObject.this, view);
			}
		});
	}

	public GVRViewSceneObject(GVRContext gvrContext, View view) {
		super(gvrContext);
		rootView = new RootViewGroup(gvrContext.getActivity());
		rootView.addView(view);
		rootView.setVisibility(View.GONE);
		((GVRActivity) gvrContext.getActivity()).getPanels().addView(rootView);
	}

	@Override
	protected void sceneChanged() {
		super.sceneChanged();
		final int visibility = isInScene() ? View.VISIBLE : View.GONE;
		rootView.post(new Runnable() {
			@Override
			public void run() {
				rootView.setVisibility(visibility);
			}
		});
	}

	public RootViewGroup getRootView() {
		return rootView;
	}

	public void setFocusedView(View view) {
		view.requestFocus();
	}

	public void setTextureBufferSize(int size) {
	}

	protected class RootViewGroup extends FrameLayout {

		public RootViewGroup(Context context) {
			super(context);
		}
	}
}
