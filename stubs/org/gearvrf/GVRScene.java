/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

public class GVRScene {

	private final GVRSceneObject root = new GVRSceneObject(null);
	private final GVRCameraRig cameraRig = new GVRCameraRig();
	private final GVREventReceiver eventReceiver = new GVREventReceiver();

	public GVRScene() {
		root.sceneRoot = true;
	}

	public void addSceneObject(GVRSceneObject sceneObject) {
		root.addChildObject(sceneObject);
	}

	public void removeSceneObject(GVRSceneObject sceneObject) {
		root.removeChildObject(sceneObject);
	}

	public GVRCameraRig getMainCameraRig() {
		return cameraRig;
	}

	public GVREventReceiver getEventReceiver() {
		return eventReceiver;
	}
}
