/*
 * Lets Android EditText views inside a VR scene be typed into with a 3D keyboard scene object.
 * buildKeyboard creates a keyboard that follows whichever cursor controller is selected, and each
 * VRKeyboard wires one shared keyboard to one view scene object. setListener attaches click, focus
 * and key listeners to an EditText. A click applies the stored transform and toggles the keyboard
 * by adding it to or removing it from the main scene, and a focus change can hide it. Showing
 * registers an InputMethodHandler on the view's event receiver and starts input; hiding
 * unregisters the handler and stops input.
 */
package com.zenvetra.vr;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.gearvrf.GVRAndroidResource;
import org.gearvrf.GVRContext;
import org.gearvrf.GVRPicker;
import org.gearvrf.GVRSceneObject;
import org.gearvrf.io.GVRCursorController;
import org.gearvrf.io.GVRInputManager;
import org.gearvrf.scene_objects.GVRKeyboardSceneObject;
import org.gearvrf.scene_objects.GVRViewSceneObject;

public class VRKeyboard {


    final int QWERTY= R.xml.qwerty;
    final int NUMBER= R.xml.qwerty;

    /**
     * Taken from a static field, so every VRKeyboard built this way drives the same keyboard
     * object; whether it is shown is read from getParent() rather than kept in a flag.
     */
    private GVRKeyboardSceneObject mKeyboardSceneObject;
    private GVRViewSceneObject mGvrSceneObject;
    private GVRContext mGvrContext;
    /**
     * Transform values applied to the keyboard on each click: position, rotation angle about the
     * (x, y, z) axis, and scale.
     */
    private float mPositionX =  0.0f;
    private float mPositionY = -1.25f;
    private float mPositionZ = -4.0f;
    private float mRotationAxis = -10.0f;
    private float mRotationX = 1.4f;
    private float mRotationY = 0.0f;
    private float mRotationZ = 0.0f;
    private float mScaleX = 3.0f;
    private float mScaleY = 3.0f;
    private float mScaleZ = 1.0f;
    private EditText mFocusedEdit;
    VRKeyboardInputManager.InputMethodHandler mInputHandler;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VRKeyboard(GVRContext gvrContext, GVRViewSceneObject gvrSceneObject){

        // The keyboard comes from the static MainFrmGallery field rather than from buildKeyboard,
        // so that field has to be set before any VRKeyboard is created.
        mKeyboardSceneObject=MainFrmGallery.mKeyboardSceneObject;
        mGvrSceneObject=gvrSceneObject;
        mGvrContext=gvrContext;
        // One handler per instance, bound to this view scene object's root view so that keys reach
        // whichever view has focus there.
        mInputHandler=new VRKeyboardInputManager.InputMethodHandler(mGvrSceneObject);

    }

    /**
     * The keyboard starts with the symbols layout, and onShowKeyboard replaces the layout each
     * time the keyboard is shown.
     */
    public static GVRKeyboardSceneObject buildKeyboard(GVRContext gvrContext) {
        final GVRKeyboardSceneObject keyboardSceneObject = new GVRKeyboardSceneObject.Builder()
                .setKeyboardTexture(gvrContext.getAssetLoader().loadTexture(
                        new GVRAndroidResource(gvrContext, R.drawable.keyboard_background)))
                .setKeyBackground(gvrContext.getActivity().getDrawable(R.drawable.key_background))
                .build(gvrContext, R.xml.symbols);
        keyboardSceneObject.setName("keyboard");
        GVRInputManager inputManager = gvrContext.getInputManager();
        // Each time a cursor controller is selected, the keyboard switches to that controller's
        // picker, so key hits follow the active controller.
        inputManager.selectController(new GVRInputManager.ICursorControllerSelectListener() {
            @Override
            public void onCursorControllerSelected(GVRCursorController newController,
                                                   GVRCursorController oldController) {
                GVRPicker picker = newController.getPicker();
                keyboardSceneObject.setPicker(picker);
            }
        });
        return keyboardSceneObject;
    }

    /**
     * Adds to the current position instead of replacing it: calling setPosition(0, 0.25f, 0) twice
     * from the defaults gives y = -1.25 + 0.5 = -0.75. The change shows only on the next click.
     */
    public void setPosition(float x, float y, float z){
        mPositionX += x;
        mPositionY += y;
        mPositionZ += z;
    }

    /**
     * Accumulates in the same way as setPosition, including the angle.
     */
    public void setRotation(float axis, float x, float y, float z){
        mRotationAxis += axis;
        mRotationX += x;
        mRotationY += y;
        mRotationZ += z;
    }

    /**
     * Multiplies the current scale, so setScale(2, 2, 1) on the defaults gives 6, 6, 1. A factor
     * of 0 cannot be undone by later calls.
     */
    public void setScale(float x, float y, float z){
        mScaleX *= x;
        mScaleY *= y;
        mScaleZ *= z;
    }

    private View.OnClickListener mTextEditClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The transform is reapplied before the show or hide decision, so values changed
            // through the setters take effect on this click.
            mKeyboardSceneObject.getTransform().setPosition(mPositionX, mPositionY, mPositionZ);
            mKeyboardSceneObject.getTransform().setRotationByAxis(mRotationAxis, mRotationX, mRotationY, mRotationZ);
            mKeyboardSceneObject.getTransform().setScale(mScaleX, mScaleY, mScaleZ);

            if (v.hasFocus()) {
                // The cast holds because setListener attaches this listener to EditText views.
                mFocusedEdit = (EditText) v;
                // No parent means the keyboard is not in the scene, so the click shows it; a
                // second click on the same focused field hides the keyboard and the cursor.
                if (mKeyboardSceneObject.getParent() == null) {
                    mFocusedEdit.setCursorVisible(true);
                    showKeyboard(mFocusedEdit);
                } else {
                    mFocusedEdit.setCursorVisible(false);
                    hideKeyboard();
                }
            } else {
                // Clicking a view without focus only hides a keyboard that is already attached.
                if (mKeyboardSceneObject.getParent() != null) {
                    hideKeyboard();
                }
            }
        }
    };


    public View.OnFocusChangeListener mTextEditFocusHandler = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // This reads as (keyboard exists and is attached) or (view has no focus), so any focus
            // change while the keyboard is attached hides it, including a gain of focus.
            if (mKeyboardSceneObject != null && mKeyboardSceneObject.getParent() != null || !v.hasFocus()) {
                hideKeyboard();
            }
        }
    };

    public View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {

            // Returning false leaves every key event unconsumed, so the EditText handles it
            // normally.
            return false;
        }
    };

    /**
     * Replaces any click, focus or key listener already set on the EditText.
     */
    public void setListener(EditText editText) {
        editText.setOnClickListener(mTextEditClickHandler);
        editText.setOnFocusChangeListener(mTextEditFocusHandler);
        editText.setOnKeyListener(mKeyListener);
    }


    private void showKeyboard(final EditText editText) {
        mGvrContext.runOnTheFrameworkThread(new Runnable() {
            @Override
            public void run() {
                onShowKeyboard(editText);
            }
        });
    }


    private void onShowKeyboard(EditText editText) {
        // The comparison is exact, so a field typed as TYPE_CLASS_NUMBER combined with a flag such
        // as TYPE_NUMBER_FLAG_DECIMAL does not match and gets the QWERTY layout.
        if(editText.getInputType()!=EditorInfo.TYPE_CLASS_NUMBER) {
            mKeyboardSceneObject.setKeyboard(R.xml.qwerty);
        }else {
            mKeyboardSceneObject.setKeyboard(R.xml.number_keyboard);
        }
        mGvrContext.getMainScene().addSceneObject(mKeyboardSceneObject);
        // The handler is added before startInput, so it is already listening when input begins on
        // this view object.
        mGvrSceneObject.getEventReceiver().addListener(mInputHandler);
        mKeyboardSceneObject.startInput(mGvrSceneObject);
    }


    private void hideKeyboard()
    {
        // Hiding is posted to the GL thread, while showing goes to the framework thread.
        mGvrContext.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                onHideKeyboard();
            }
        });

    }

    private void onHideKeyboard()
    {
        mGvrSceneObject.getEventReceiver().removeListener(mInputHandler);
        mKeyboardSceneObject.stopInput();
        GVRSceneObject parent = mKeyboardSceneObject.getParent();
        // Removal is skipped when the keyboard is already detached.
        if (parent != null) {
            parent.removeChildObject(mKeyboardSceneObject);
        }
    }


}
