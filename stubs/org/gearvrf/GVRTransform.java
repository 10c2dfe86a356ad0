/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

public class GVRTransform {

	public void setPosition(float x, float y, float z) {
	}

	public void setPositionZ(float z) {
	}

	public void setScale(float x, float y, float z) {
	}

	public void setRotation(float w, float x, float y, float z) {
	}

	public void setRotationByAxis(float angle, float x, float y, float z) {
	}
}
