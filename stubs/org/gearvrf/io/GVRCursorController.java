/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf.io;

import org.gearvrf.GVRPicker;
import org.gearvrf.GVRSceneObject;
import org.gearvrf.IEvents;

public class GVRCursorController {

	public enum CursorControl {
		PROJECT_CURSOR_ON_SURFACE
	}

	private final GVRPicker picker = new GVRPicker();

	public GVRPicker getPicker() {
		return picker;
	}

	public void setCursor(GVRSceneObject cursor) {
	}

	public void setCursorDepth(float depth) {
	}

	public void setCursorControl(CursorControl control) {
	}

	public void addPickEventListener(IEvents listener) {
	}

	public void removePickEventListener(IEvents listener) {
	}
}
