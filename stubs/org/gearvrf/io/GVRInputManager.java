/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf.io;

public class GVRInputManager {

	private final GVRCursorController controller = new GVRCursorController();

	public interface ICursorControllerSelectListener extends org.gearvrf.IEvents {
		void onCursorControllerSelected(GVRCursorController newController, GVRCursorController oldController);
	}

	/**
	 * The one controller of the stand-in is selected at once.
	 */
	public void selectController(ICursorControllerSelectListener listener) {
		listener.onCursorControllerSelected(controller, null);
	}
}
