/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

import android.view.MotionEvent;

public interface ITouchEvents extends IEvents {

	void onEnter(GVRSceneObject sceneObject, GVRPicker.GVRPickedObject pickedObject);

	void onExit(GVRSceneObject sceneObject, GVRPicker.GVRPickedObject pickedObject);

	void onTouchStart(GVRSceneObject sceneObject, GVRPicker.GVRPickedObject pickedObject);

	void onTouchEnd(GVRSceneObject sceneObject, GVRPicker.GVRPickedObject pickedObject);

	void onInside(GVRSceneObject sceneObject, GVRPicker.GVRPickedObject pickedObject);

	void onMotionOutside(GVRPicker picker, MotionEvent event);
}
