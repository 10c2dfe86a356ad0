/*
 * Receives result broadcasts from the mail app and relays each outcome to the MDM as a short
 * message, with a log entry. Two result codes map to fixed success texts; any other text is sent
 * as an error with the code appended.
 */
package com.zenvetra.astroMailUtillity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvetra.Utility;
import com.zenvetra.utils.Logger;

public class AstroToNixCommunicator extends BroadcastReceiver {

	// Action used to receive results from AstroMail
	public static String actionAstroToNix ="com.zenvetra.AstroToNixCommunicator";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(actionAstroToNix)){
			// An intent with the right action but no result extra is ignored without logging.
			if(intent.hasExtra("result")){
				String messageFromAstro = intent.getStringExtra("result");
				// Matching ignores case, so success_creation also counts as success.
				if(messageFromAstro.equalsIgnoreCase("SUCCESS_CREATION")){
					Logger.logInfo("AstroMail : SUCCESS_CREATION");
					Utility.sendMessageToMDM("AstroMail configured");
				}else if(messageFromAstro.equalsIgnoreCase("DELETE_SUCCESSFUL")){
					Logger.logInfo("AstroMail : DELETE_SUCCESSFUL");
					Utility.sendMessageToMDM("AstroMail account removed");
				}else{
					Utility.sendMessageToMDM("Error during AstroMail Configuration :"+messageFromAstro);
					Logger.logInfo("AstroMail : "+messageFromAstro);
				}

			}
		}
	}
}
