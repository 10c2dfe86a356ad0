package com.zenvetra.vr;

import android.view.MotionEvent;

import org.gearvrf.GVRPicker;
import org.gearvrf.GVRSceneObject;
import org.gearvrf.ITouchEvents;

/**
 * This class provides default implementation for various touch events.
 * And for clients only those methods can be overriden they want to.
 */
public class DefaultTouchEvent implements ITouchEvents {
    /**
     * Every callback here does nothing, so a subclass overrides only the touch events it reacts
     * to.
     */
    @Override
    public void onEnter(GVRSceneObject gvrSceneObject, GVRPicker.GVRPickedObject gvrPickedObject) {

    }

    @Override
    public void onExit(GVRSceneObject gvrSceneObject, GVRPicker.GVRPickedObject gvrPickedObject) {

    }

    @Override
    public void onTouchStart(GVRSceneObject gvrSceneObject, GVRPicker.GVRPickedObject gvrPickedObject) {

    }

    @Override
    public void onTouchEnd(GVRSceneObject gvrSceneObject, GVRPicker.GVRPickedObject gvrPickedObject) {

    }

    @Override
    public void onInside(GVRSceneObject gvrSceneObject, GVRPicker.GVRPickedObject gvrPickedObject) {

    }

    @Override
    public void onMotionOutside(GVRPicker gvrPicker, MotionEvent motionEvent) {

    }
}
