/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

import android.view.View;

import org.gearvrf.scene_objects.GVRViewSceneObject;

public interface IViewEvents extends IEvents {

	void onInitView(GVRViewSceneObject sceneObject, View view);

	void onStartRendering(GVRViewSceneObject sceneObject, View view);
}
