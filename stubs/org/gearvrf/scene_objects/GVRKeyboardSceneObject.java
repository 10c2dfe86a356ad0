/*
 * Stand-in for the GearVRf engine (not served by any registry): only the members the agent calls.
 * No 3D drawing; view panels are hosted in the activity's view tree.
 */
package org.gearvrf.scene_objects;

import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import org.gearvrf.GVRContext;
import org.gearvrf.GVRPicker;
import org.gearvrf.GVRSceneObject;
import org.gearvrf.GVRTexture;
import org.gearvrf.IEvents;
import org.gearvrf.IKeyboardEvents;

/**
 * A keyboard that carries an Android Keyboard and tells the panel it types into when input starts
 * and stops.
 */
public class GVRKeyboardSceneObject extends GVRSceneObject {

	private Keyboard keyboard;
	private GVRViewSceneObject inputPanel;

	private GVRKeyboardSceneObject(GVRContext gvrContext) {
		super(gvrContext);
	}

	public void setKeyboard(int keyboardResId) {
		keyboard = new Keyboard(getGVRContext().getActivity(), keyboardResId);
	}

	public Keyboard getKeyboard() {
		return keyboard;
	}

	public void setPicker(GVRPicker picker) {
	}

	public void startInput(GVRViewSceneObject panel) {
		inputPanel = panel;
		for (IEvents listener : panel.getEventReceiver().getListeners()) {
			if (listener instanceof IKeyboardEvents) {
				((IKeyboardEvents) listener).onStartInput(this);
			}
		}
	}

	public void stopInput() {
		if (inputPanel != null) {
			for (IEvents listener : inputPanel.getEventReceiver().getListeners()) {
				if (listener instanceof IKeyboardEvents) {
					((IKeyboardEvents) listener).onStopInput(this);
				}
			}
			inputPanel = null;
		}
		if (getParent() != null) {
			getParent().removeChildObject(this);
		}
	}

	public static class Builder {

		public Builder setKeyboardTexture(GVRTexture texture) {
			return this;
		}

		public Builder setKeyBackground(Drawable background) {
			return this;
		}

		public GVRKeyboardSceneObject build(GVRContext gvrContext, int keyboardResId) {
			GVRKeyboardSceneObject keyboardSceneObject = new GVRKeyboardSceneObject(gvrContext);
			keyboardSceneObject.setKeyboard(keyboardResId);
			return keyboardSceneObject;
		}
	}
}
