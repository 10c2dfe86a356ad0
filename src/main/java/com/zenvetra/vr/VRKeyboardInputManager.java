/*
 * Turns key presses from a 3D keyboard scene object into InputConnection calls on whichever
 * Android view has focus under a view scene object's root. onStartInput asks the focused view for
 * an InputConnection and stores it with its EditorInfo. onKey then sends separators through
 * sendKeyChar, Delete as a backspace key event, and ordinary codes as committed characters, while
 * Cancel and Done stop the keyboard. onStopInput finishes input and clears the stored connection.
 * Keys are ignored unless they come from the keyboard that started input while a connection is
 * held.
 */
package com.zenvetra.vr;

import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.gearvrf.GVRApplication;
import org.gearvrf.GVRContext;
import org.gearvrf.IKeyboardEvents;
import org.gearvrf.scene_objects.GVRKeyboardSceneObject;
import org.gearvrf.scene_objects.GVRViewSceneObject;

public class VRKeyboardInputManager extends  GVRViewSceneObject{

    public VRKeyboardInputManager(GVRContext gvrContext, View uiView) {
        super(gvrContext, uiView);
    }

    public static class InputMethodHandler implements
            IKeyboardEvents {

        /**
         * Used only to read the word separator resource at construction.
         */
        final GVRApplication mApplication;
        /**
         * Root view whose focused descendant receives input; focus is searched again on each
         * onStartInput.
         */
        final RootViewGroup mRootGroup;

        // The keyboard currently providing input
        GVRKeyboardSceneObject mGvrKeybaord;

        // The word separators, sent as plain key characters
        final String mWordSeparators;

        // Caps lock state
        boolean mCapsLock;

        // Time of the last shift down
        long mLastShiftTime;

        // Current input context
        InputConnection mInputConnection;

        // Current Input Info
        EditorInfo mInputEditorInfo;
        /**
         * True from doStartInput until doFinishInput, and decides whether onFinishInput runs.
         */
        boolean mInputStarted;

        public InputMethodHandler(GVRViewSceneObject gvrViewSceneObject)
        {
            mApplication = gvrViewSceneObject.getGVRContext().getApplication();
            mRootGroup = gvrViewSceneObject.getRootView();
            mGvrKeybaord = null;
            mWordSeparators = mApplication.getActivity().getResources().getString(R.string.word_separators);
            mCapsLock = false;
            mLastShiftTime = 0;
            mInputConnection = null;
            mInputEditorInfo = null;
            mInputStarted = false;
        }


        public boolean isStarted()
        {
            return mInputStarted;
        }

        public InputConnection getCurrentInputConnection()
        {
            return mInputConnection;
        }

        public EditorInfo getCurrentInputEditorInfo()
        {
            return mInputEditorInfo;
        }

        public boolean isWordSeparator(int code)
        {
            // Casts the code to a char and searches the separator string, so code 32 matches only
            // if the resource contains a space.
            return getWordSeparators().contains(String.valueOf((char) code));
        }

        public void sendKeyChar(char ch)
        {
            // Enter and digits go out as key events, so the view reacts as it would to hardware
            // keys; every other character is committed as text.
            switch (ch) {
                case '\n':   // Enter
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                    break;
                default:
                    if (ch >= '0' && ch <= '9') {
                        // Digit key codes are consecutive, so '7' gives 7 + KEYCODE_0, which is
                        // KEYCODE_7.
                        sendDownUpKeyEvents(ch - '0' + KeyEvent.KEYCODE_0);
                    } else {
                        InputConnection ic = getCurrentInputConnection();
                        if (ic != null) {
                            // A newCursorPosition of 1 puts the cursor after the committed
                            // character.
                            ic.commitText(String.valueOf(ch), 1);
                        }
                    }
                    break;
            }
        }

        public void sendDownUpKeyEvents(int keyEventCode)
        {
            InputConnection ic = getCurrentInputConnection();
            if (ic == null) return; // not connected
            // The down and up events share one down time, and the up event gets a fresh event
            // time; the flags mark both as coming from a soft keyboard in touch mode.
            long eventTime = SystemClock.uptimeMillis();
            ic.sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyEventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            ic.sendKeyEvent(new KeyEvent(eventTime, SystemClock.uptimeMillis(),KeyEvent.ACTION_UP, keyEventCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        }

        /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
         *
         * IKeyboardEvents
         *
         * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */


        @Override
        public void onKey(GVRKeyboardSceneObject gvrKeyboard, int primaryCode, int[] keyCodes) {
            // Drops keys from any other keyboard, and any key that arrives before input starts or
            // after it stops.
            if (gvrKeyboard != mGvrKeybaord || mInputConnection == null) {
                return;
            }
            // Separators are tested first, so a separator that is Enter or a digit becomes a key
            // event through sendKeyChar.
            if (isWordSeparator(primaryCode)) {
                // Handle separator
                sendKeyChar((char) primaryCode);
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Backspace is sent as a DEL key event rather than as a deletion through the
                // connection.
                handleBackspace();
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                // Shift is ignored
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                // Cancel and Done both end input through the keyboard's stopInput.
                handleClose();
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                handleClose();
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && mGvrKeybaord != null) {
                // Mode change is ignored
            } else {
                // Handle normal character
                handleCharacter(primaryCode, keyCodes);
            }
        }

        @Override
        public void onStartInput(GVRKeyboardSceneObject gvrKeyboard) {
            // Focus is looked up when input starts, so the field focused at that moment receives
            // every key until input stops.
            View focused = mRootGroup.findFocus();
            mGvrKeybaord = gvrKeyboard;
            EditorInfo editorInfo = new EditorInfo();
            // Only the package name and field id are filled in here; the focused view completes
            // the rest in onCreateInputConnection.
            editorInfo.packageName = focused.getContext().getPackageName();
            editorInfo.fieldId = focused.getId();

            InputConnection inputConnection = focused.onCreateInputConnection(editorInfo);
            // A view that returns no connection leaves input unstarted, so onKey ignores all keys.
            if (inputConnection != null) {
                startInput(inputConnection, editorInfo);
            }
        }

        @Override
        public void onStopInput(GVRKeyboardSceneObject gvrKeyboard) {

            // Forgets the keyboard only if it is the one that started input, but finishes input in
            // every case.
            if (mGvrKeybaord == gvrKeyboard) {
                mGvrKeybaord = null;
            }
            doFinishInput();
        }

        /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
         *
         * INTERNAL
         *
         * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

        private void startInput(InputConnection ic, EditorInfo attribute) {
            // The same connection while input is already started counts as a restart, which skips
            // finishing the current composition.
            if (getCurrentInputConnection() == ic &&  isStarted()) {
                doStartInput(ic, attribute, true);
            } else {
                doStartInput(ic, attribute, false);
            }
        }

        private void doStartInput(InputConnection ic, EditorInfo attribute, boolean restarting) {
            if (!restarting) {
                // Finishing first ends composing on the old connection before it is replaced.
                doFinishInput();
            }
            mInputStarted = true;
            mInputConnection = ic;
            mInputEditorInfo = attribute;
        }

        private void doFinishInput() {
            // onFinishInput reads mInputConnection, so it has to run before that field is cleared
            // below.
            if (mInputStarted) {
                onFinishInput();
            }
            mInputStarted = false;
            mInputConnection = null;
            mInputEditorInfo = null;
        }

        private void onFinishInput() {
            final InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                // Commits any text that is still being composed.
                ic.finishComposingText();
            }
        }


        private void handleCharacter(int primaryCode, int[] keyCodes)
        {
            // Shift state comes from the keyboard layout, since onKey ignores the Shift key. For
            // example, 'a' (97) becomes 'A' (65) when the layout is shifted.
            if (mGvrKeybaord.getKeyboard().isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
            // No null check is needed here, because onKey returns early when no connection is
            // held.
            getCurrentInputConnection().commitText(String.valueOf((char)primaryCode), 1);
        }

        private String getWordSeparators()
        {
            return mWordSeparators;
        }

        private void handleBackspace()
        {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        }

        private void handleClose()
        {
            // Asks the keyboard to stop input; this handler's own state is cleared in onStopInput.
            mGvrKeybaord.stopInput();
        }
    }
}
