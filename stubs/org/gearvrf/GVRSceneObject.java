/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf;

import java.util.ArrayList;
import java.util.List;

public class GVRSceneObject {

	private final GVRContext gvrContext;
	private final GVRTransform transform = new GVRTransform();
	private final GVRRenderData renderData = new GVRRenderData();
	private final GVREventReceiver eventReceiver = new GVREventReceiver();
	private final List<GVRSceneObject> children = new ArrayList<GVRSceneObject>();
	private GVRSceneObject parent;
	private boolean enabled = true;
	boolean sceneRoot;

	public GVRSceneObject(GVRContext gvrContext) {
		this.gvrContext = gvrContext;
	}

	public GVRSceneObject(GVRContext gvrContext, float width, float height) {
		this(gvrContext);
	}

	public GVRSceneObject(GVRContext gvrContext, GVRMesh mesh, GVRTexture texture) {
		this(gvrContext);
	}

	public GVRContext getGVRContext() {
		return gvrContext;
	}

	public GVRTransform getTransform() {
		return transform;
	}

	public GVRRenderData getRenderData() {
		return renderData;
	}

	public GVREventReceiver getEventReceiver() {
		return eventReceiver;
	}

	public boolean addChildObject(GVRSceneObject child) {
		if (child.parent == this) {
			return false;
		}
		if (child.parent != null) {
			child.parent.removeChildObject(child);
		}
		child.parent = this;
		children.add(child);
		child.sceneChanged();
		return true;
	}

	public void removeChildObject(GVRSceneObject child) {
		if (children.remove(child)) {
			child.parent = null;
			child.sceneChanged();
		}
	}

	/**
	 * Shown while it and its parents are enabled and under the scene's root.
	 */
	protected boolean isInScene() {
		for (GVRSceneObject object = this; object != null; object = object.parent) {
			if (!object.enabled) {
				return false;
			}
			if (object.sceneRoot) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called when the object joins or leaves the scene, with its children.
	 */
	protected void sceneChanged() {
		for (GVRSceneObject child : new ArrayList<GVRSceneObject>(children)) {
			child.sceneChanged();
		}
	}

	public GVRSceneObject getParent() {
		return parent;
	}

	public void setName(String name) {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnable(boolean enable) {
		enabled = enable;
		sceneChanged();
	}
}
