/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

import org.gearvrf.scene_objects.GVRKeyboardSceneObject;

public interface IKeyboardEvents extends IEvents {

	void onKey(GVRKeyboardSceneObject sceneObject, int primaryCode, int[] keyCodes);

	void onStartInput(GVRKeyboardSceneObject sceneObject);

	void onStopInput(GVRKeyboardSceneObject sceneObject);
}
