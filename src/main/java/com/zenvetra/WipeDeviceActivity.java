/*
 * Asks for device admin in onCreate, then, when the window gains focus, schedules the wipe alarm
 * at the stored wipe time if admin is active. Otherwise it passes 0 to the alarm and sends an
 * instruction message to NixService's main thread handler. Once focus is gained it finishes in
 * every path, including after a logged exception.
 */
package com.zenvetra;

import android.os.Bundle;
import android.os.Message;

import com.zallaren.common.tool.Logger;

/**
 * Requests device admin rights and schedules the device wipe once admin is active.
 *
 */
public class WipeDeviceActivity extends GPSActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // If requesting admin throws, the error is logged and the activity finishes.
            NixDeviceAdmin.EnableAdmin(this);
        } catch (Exception ex) {
            Logger.logError(ex);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus runs the check, and admin state is read at that moment rather than in
        // onCreate.
        if (hasFocus) {
            try {
                if (NixDeviceAdmin.IsAdminActive()) {
                    Utility.startWipeDeviceAlarm(Settings.wipeDeviceTimeInDate());
                } else {
                    Utility.startWipeDeviceAlarm(0L);
                    String msg = "Admin permission not set on device. Cannot initiate device wipe. \r\n\r\n1) Please launch SureMDM Nix agent on the device.\r\n2) Go to Settings. \r\n3) Tap on text \"Enable Device Administrator\". \r\n4) This will ask you to allow SureMDM admin privileges. Press \"Activate\".";
                    // The plain-text instructions are wrapped by XmlCreator.GetLogXml before being
                    // sent.
                    msg = com.zenvetra.XmlCreator.GetLogXml(msg);
                    // Posted as message code 3 with the XML as its object, so NixService handles
                    // it on its main thread.
                    NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 3, msg));
                }
                finish();
            } catch (Exception ex) {
                Logger.logError(ex);
                finish();
            }
        }
    }
}
