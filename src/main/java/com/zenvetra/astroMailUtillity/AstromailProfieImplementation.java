/*
 * Sends commands to the mail app by broadcast and blocks the calling thread until a reply arrives
 * or about ten seconds pass. configureAccount and deleteAccount both go through astroCommunicator,
 * which tags each request with a fresh id, registers a reply callback with AppMessageReceiver,
 * broadcasts, then waits in stages. The callback matches the id, stores the reply and interrupts
 * the waiting thread to cut its sleep short. Nothing is returned to the caller; the reply is only
 * logged.
 */
package com.zenvetra.astroMailUtillity;

import android.content.Intent;

import com.zenvetra.AppMessageReceiver;
import com.zenvetra.Settings;
import com.zenvetra.utils.Logger;

public class AstromailProfieImplementation {
    public static void configureAccount(AstroMailProfileModel profile) {
        // The password is left out of the log
        Logger.logInfo("astroMail account details : userName=" + profile.userName + ", emailAddress=" + profile.emailAddress);
        astroCommunicator(profile, "ConfigureNewAccount");
    }

    /**
     * Sends DeleteAccounts with a null model, so no account JSON or device id is attached.
     */
    public static void deleteAccount() {
        AstromailProfieImplementation.astroCommunicator(null, "DeleteAccounts");
    }

    /**
     * Blocks the calling thread for up to 2 + 4 + 4 = 10 seconds when no reply comes, so a caller
     * on the UI thread would stall that long.
     */
    public static void astroCommunicator(final AstroMailProfileModel model, String command) {
        try {
        	// The calling thread is kept so the callback can interrupt its sleep once the reply is
        	// in.
        	final Thread astroThread =  Thread.currentThread();
            // A one-element array lets the anonymous callback store the reply, since captured
            // locals must be effectively final.
            final String[] result = {null};
            // The request id is nanoTime as text, for example 123456789 becomes "123456789", and a
            // reply must carry this exact uuid to be accepted.
            final String newUuid = String.valueOf(System.nanoTime());
            AppMessageReceiver.AppReceiverCallback callback = new AppMessageReceiver.AppReceiverCallback() {
                @Override
            public void onReceive(String uuid, int requestCode, String packageName, String message) {
                // Replies for other requests are ignored, so several callers waiting at once each
                // keep their own callback.
                if (newUuid.equals(uuid)) {
                    result[0] = message;
                    if (result[0] != null){
                        Logger.logInfo("Job Recieved by AstroMail");
                        }
                    // The callback removes itself, so a second reply with the same id is not
                    // handled.
                    AppMessageReceiver.unregisterCallback(this);
                    try {
						if(astroThread!=null){
							// The interrupt wakes the sleep early; its InterruptedException is
							// caught and logged below, and because result[0] is then set the later
							// waits are skipped. If the interrupt lands before a sleep begins,
							// that sleep throws at once with the same effect.
							astroThread.interrupt();
						}
					} catch (Exception e) {
						Logger.logError(e);
					}
                    }
			    }
            };
            String action = "com.zallaren.astroMail.COMMUNICATOR";
            Intent intent = new Intent(action);
            // The account and its password go to the mail app alone.
            intent.setPackage("com.zallaren.astroMail");
            intent.putExtra("sender", "SUREMDM_NIX");
            intent.putExtra("uuid", newUuid);
            // reply-to names AppMessageReceiver, the receiver whose callback list is used below.
            intent.putExtra("reply-to", AppMessageReceiver.class.getName());
            intent.putExtra("command", command);
            // Device id and account JSON go out only when a model is given.
            if (model != null) {
                intent.putExtra("deviceId", Settings.DeviceID());
                intent.putExtra("modelJson", AstroMailProfileModel.toJSON(model));
            }
            // Lets the broadcast reach the mail app even while it is in the stopped state, such as
            // after install or force-stop.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // The callback is registered before sending, so a fast reply cannot arrive before
            // anyone listens for it.
            AppMessageReceiver.registerCallback(callback);
            Settings.cntxt.sendBroadcast(intent);

            // Wait for the reply; the callback interrupts this thread once it arrives
            if (result[0] == null)
            {
                try {
                	  Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Logger.logError(e);
                }
            } 
            // Second wait of 4 seconds when nothing came during the first 2.
            if (result[0] == null)
            {
                try {
                	  Thread.sleep(4000);
                } catch (InterruptedException e) {
                    Logger.logError(e);
                }
            } 
            // Last try: the same intent, with the same uuid, is sent again, so a reply to either
            // copy satisfies the callback, and then there is one more 4 second wait.
            if (result[0] == null) {
                try {
                	 Settings.cntxt.sendBroadcast(intent);
                	  Thread.sleep(4000);
                } catch (InterruptedException e) {
                    Logger.logError(e);
                }
            }
            // A reply after the wait must not reach this thread.
            AppMessageReceiver.unregisterCallback(callback);

        } catch (Throwable th) {
            // Any Throwable, including one from the JSON step or the broadcast, is only logged,
            // and the caller returns as normal.
            Logger.logError(th);
        }
    }
}
