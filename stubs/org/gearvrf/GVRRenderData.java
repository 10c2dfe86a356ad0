/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

public class GVRRenderData {

	public void setDepthTest(boolean depthTest) {
	}

	public void setRenderingOrder(int renderingOrder) {
	}
}
