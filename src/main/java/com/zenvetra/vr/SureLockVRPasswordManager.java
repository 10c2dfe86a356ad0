/*
 * Manages two VR password panels built from layouts. One is a prompt that checks the kiosk
 * password to exit kiosk mode or to move on to changing it. The other lets the user enter and
 * confirm a new password. Both GVRViewSceneObjects are created in the constructor and kept in
 * static fields with the context, so the static hideAll works once any instance exists. Each show
 * method adds one panel to the main scene and removes the other. Passwords are compared and stored
 * only in the form returned by Settings.getEncryptedPassword.
 */
package com.zenvetra.vr;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvetra.Settings;
import com.zenvetra.utils.Logger;

import org.gearvrf.GVRContext;
import org.gearvrf.GVRSceneObject;
import org.gearvrf.IViewEvents;
import org.gearvrf.scene_objects.GVRViewSceneObject;

public class SureLockVRPasswordManager extends GVRSceneObject {

    /**
     * These fields are static, so building another instance replaces the panels and the context
     * used by every instance and by hideAll.
     */
    private static GVRViewSceneObject newPasswordScreenObject;
    private static GVRViewSceneObject passwordSureLockSceneObject;
    private static GVRContext mGvrContext;

    /**
     * Adds the prompt through this instance's context, while the hide methods use the static
     * mGvrContext; the two are the same context only while this is the latest instance built.
     */
    public void showPasswordPrompt() {
        this.getGVRContext().getMainScene().addSceneObject(passwordSureLockSceneObject);
        this.getGVRContext().getMainScene().removeSceneObject(newPasswordScreenObject);
    }

    public void hidePasswordPrompt() {
        mGvrContext.getMainScene().removeSceneObject(passwordSureLockSceneObject);
    }

    public void showNewPasswordPrompt() {
        this.getGVRContext().getMainScene().addSceneObject(newPasswordScreenObject);
        this.getGVRContext().getMainScene().removeSceneObject(passwordSureLockSceneObject);
    }

    public void hideNewPasswordPrompt() {
        mGvrContext.getMainScene().removeSceneObject(newPasswordScreenObject);
    }

    /**
     * Needs a constructor to have run first, since mGvrContext is set only there.
     */
    public static void hideAll() {
        mGvrContext.getMainScene().removeSceneObject(newPasswordScreenObject);
        mGvrContext.getMainScene().removeSceneObject(passwordSureLockSceneObject);
    }

    public SureLockVRPasswordManager(GVRContext gvrContext) {
        super(gvrContext);
        // A failure while building either panel is logged, and any field not yet assigned keeps
        // its previous value.
        try {
            mGvrContext = gvrContext;
            newPasswordScreenObject = new GVRViewSceneObject(gvrContext, R.layout.surelock_change_password, new IViewEvents() {
                @Override
                public void onInitView(GVRViewSceneObject gvrViewSceneObject, View view) {
                    onInitNewPasswordPrompt(view, gvrViewSceneObject);
                }

                @Override
                public void onStartRendering(GVRViewSceneObject gvrViewSceneObject, View view) {
                    // Scaled four times in x and y and placed 6 units down the negative z axis;
                    // the prompt panel uses the same placement, so switching between them shows
                    // each in the same spot.
                    newPasswordScreenObject.getTransform().setScale(4.0f, 4.0f, 1.0f);
                    newPasswordScreenObject.getTransform().setPosition(0.0f, 0.0f, -6.0f);
                    newPasswordScreenObject.getTransform().setRotationByAxis(-10.0f, 0.0f, 0.0f, 0.0f);
                    newPasswordScreenObject.setTextureBufferSize(1024);
                    newPasswordScreenObject.setFocusedView(view);
                }
            });

            passwordSureLockSceneObject = new GVRViewSceneObject(gvrContext, R.layout.password_prompt, new IViewEvents() {
                @Override
                public void onInitView(GVRViewSceneObject gvrViewSceneObject, View view) {
                    onInitPasswordPrompt(view, gvrViewSceneObject);
                }

                @Override
                public void onStartRendering(GVRViewSceneObject gvrViewSceneObject, View view) {
                    passwordSureLockSceneObject.getTransform().setScale(4.0f, 4.0f, 1.0f);
                    passwordSureLockSceneObject.getTransform().setPosition(0.0f, 0.0f, -6.0f);
                    passwordSureLockSceneObject.getTransform().setRotationByAxis(-10.0f, 0.0f, 0.0f, 0.0f);
                    // Unlike the change panel, this panel's start-rendering callback sets no
                    // focused view.
                    passwordSureLockSceneObject.setTextureBufferSize(1024);
                }
            });

        } catch (Throwable e) {
            Logger.logError(e);
        }

    }

    /**
     * Wires the change-password panel. Close resets both fields and hides the panel. Change saves
     * only when the two entries match and are longer than three characters. For example, "1234"
     * twice is saved; "123" twice clears both fields with a too-short hint; "1234" then "1243"
     * clears only the confirmation and shows a mismatch hint.
     */
    private void onInitNewPasswordPrompt(View view, GVRViewSceneObject gvrViewSceneObject) {

        final ImageButton close = view.findViewById(R.id.password_change_close_button);
        final EditText newPassword = view.findViewById(R.id.new_password_prompt_edittext);
        final EditText confirmPassword = view.findViewById(R.id.confirm_password_prompt_edittext);
        final Button changePassword = view.findViewById(R.id.new_password_prompt_change_password);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPassword.setText(R.string.empty_text);
                confirmPassword.setText(R.string.empty_text);
                newPassword.setHint(R.string.enter_new_pin);
                confirmPassword.setHint(R.string.confirm_password);
                hideNewPasswordPrompt();
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // String.valueOf turns each Editable into a String so that equals compares the
                // typed text.
                if (String.valueOf(newPassword.getText()).equals(String.valueOf(confirmPassword.getText()))) {
                    // The minimum accepted length is therefore 4 characters.
                    if(newPassword.getText().length()>3){
                        mGvrContext.showToast("Password Saved");
                        // The new password is stored only in encrypted form, the same form the
                        // prompt's exit and change checks compare against.
                        Settings.kioskPassword(Settings.getEncryptedPassword(String.valueOf(newPassword.getText())));
                        hideNewPasswordPrompt();
                        newPassword.setText(R.string.empty_text);
                        confirmPassword.setText(R.string.empty_text);
                        newPassword.setHint(R.string.enter_new_pin);
                        confirmPassword.setHint(R.string.confirm_password);
                        hideNewPasswordPrompt();

                    }else{
                        newPassword.setText(R.string.empty_text);
                        confirmPassword.setText(R.string.empty_text);
                        newPassword.setHint(R.string.too_short);
                    }
                } else {
                    confirmPassword.setHint(R.string.password_do_not_match);
                    confirmPassword.setText("");
                }
            }
        });

        // The keyboard is attached to this panel, placed 0.6 below its centre, and is given both
        // text fields through setListener.
        VRKeyboard keyboard = new VRKeyboard(mGvrContext, gvrViewSceneObject);
        keyboard.setPosition(0.0f, -0.6f, 0.0f);
        keyboard.setRotation(0.0f, 0.4f, 0.0f, 0.0f);
        keyboard.setListener(newPassword);
        keyboard.setListener(confirmPassword);

    }

    /**
     * Wires the password prompt. Close resets the field and hides the prompt. Exit and change both
     * check the entry; on a match, exit turns kiosk mode off in Settings and on the device, and
     * change swaps to the new-password panel. A wrong entry shows the wrong-password hint in
     * translucent red.
     */
    private void onInitPasswordPrompt(View view, GVRViewSceneObject gvrViewSceneObject) {

        final ImageButton close = view.findViewById(R.id.password_prompt_close);
        final TextView exitKioskButton = view.findViewById(R.id.password_prompt_exit_kiosk);
        final EditText passwordSureLock = view.findViewById(R.id.password_prompt_edittext);
        final Button changePassword = view.findViewById(R.id.password_prompt_change_password);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View source) {
                // Restores the default grey hint colour, in case a failed attempt left it red.
                passwordSureLock.setHintTextColor(Color.rgb(150, 150, 150));
                passwordSureLock.setHint(R.string.enter_pin);
                passwordSureLock.setText(R.string.empty_text);
                hidePasswordPrompt();
            }
        });

        exitKioskButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View source) {
                // The typed text goes through the same getEncryptedPassword used when saving, and
                // the result is compared with the stored value.
                if (Settings.getEncryptedPassword(String.valueOf(passwordSureLock.getText())).equals(Settings.kioskPassword())) {
                    Settings.isKioskInVrEnabled(false);
                    // Both the stored flag and the device state are switched off, the same two
                    // steps the "disableKiosk" broadcast performs.
                    SureLockVRCommunicator.setKioskEnabled(false);
                    passwordSureLock.setHint(R.string.enter_pin);
                    passwordSureLock.setHintTextColor(Color.rgb(150, 150, 150));
                    passwordSureLock.setText(R.string.empty_text);
                    mGvrContext.showToast("Success");
                    hidePasswordPrompt();
                } else {
                    // An alpha of 150 out of 255 makes the red hint partly transparent.
                    passwordSureLock.setHintTextColor(Color.argb(150, 150, 0, 0));
                    passwordSureLock.setHint(R.string.wrong_password);
                }
                // Runs after either branch, so the entry is cleared whether or not it matched.
                passwordSureLock.setText(R.string.empty_text);
            }
        });

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View source) {
                if (Settings.getEncryptedPassword(String.valueOf(passwordSureLock.getText())).equals(Settings.kioskPassword())) {
                    passwordSureLock.setText(R.string.empty_text);
                    passwordSureLock.setHintTextColor(Color.rgb(150, 150, 150));
                    passwordSureLock.setHint(R.string.enter_pin);
                    showNewPasswordPrompt();
                } else {
                    passwordSureLock.setHintTextColor(Color.argb(150, 150, 0, 0));
                    passwordSureLock.setHint(R.string.wrong_password);
                    passwordSureLock.setText(R.string.empty_text);
                }
            }
        });

        VRKeyboard passwordKeyboard = new VRKeyboard(mGvrContext, gvrViewSceneObject);
        passwordKeyboard.setPosition(0.0f, -0.6f, 0.0f);
        passwordKeyboard.setRotation(0.0f, 0.4f, 0.0f, 0.0f);
        passwordKeyboard.setListener(passwordSureLock);
    }

}
