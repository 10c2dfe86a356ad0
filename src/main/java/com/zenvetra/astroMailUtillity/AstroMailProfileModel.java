/*
 * Carries a mail account and its sharing restrictions, and turns them into a JSON string by hand
 * with org.json. AstromailProfieImplementation sends that string to the mail app as the modelJson
 * extra. Primitive fields default to 0 or false, so an unset restriction is written as false
 * rather than left out.
 */
package com.zenvetra.astroMailUtillity;

import org.json.JSONException;
import org.json.JSONObject;

public class AstroMailProfileModel {
	public String userName;
	public String emailAddress;
	public String password;
	public int accountType;
	public String exchangeServer;
	public int security;
	public String port;
	public int authenticationType;


	/**
	 * Though deprecated, this field and forwardeMail are still written by toJSON.
	 */
	@Deprecated
	public boolean incomimgEmail;
	@Deprecated
	public boolean forwardeMail;
	public boolean restrictionOnReplyToOutsideDomain;
	public boolean restrictionOnReplyToInsideDomain;
	public boolean restrictionOnForwardEmailToOutsideDomain;
	public boolean restrictionOnForwardEmailToInsideDomain;
	// View Restriction on Data
	public boolean viewAttachment;
	public boolean downloadAttachment;
	public boolean onForwardingAttachement;
	public boolean screenshot;
	public boolean copyToClipboard;
	
	
	/**
	 * Each key matches its field name exactly, so renaming a field leaves the output unchanged,
	 * and changing a key string changes the output. A null model throws NullPointerException,
	 * which is not a JSONException and so is not caught here.
	 */
	public static String toJSON(AstroMailProfileModel astroMailProfileModel) {
		JSONObject object = new JSONObject();
		try {
			// Android's org.json removes a key whose value is null, so a null userName,
			// emailAddress, password, exchangeServer or port is left out instead of sent as null.
			object.put("userName", astroMailProfileModel.userName);
			object.put("emailAddress", astroMailProfileModel.emailAddress);
			object.put("password", astroMailProfileModel.password);
			object.put("accountType", astroMailProfileModel.accountType);
			object.put("exchangeServer", astroMailProfileModel.exchangeServer);
			object.put("security", astroMailProfileModel.security);
			object.put("port", astroMailProfileModel.port);
			object.put("authenticationType",astroMailProfileModel.authenticationType);

			object.put("incomimgEmail", astroMailProfileModel.incomimgEmail);
			object.put("forwardeMail", astroMailProfileModel.forwardeMail);
			object.put("restrictionOnReplyToOutsideDomain", astroMailProfileModel.restrictionOnReplyToOutsideDomain);
			object.put("restrictionOnReplyToInsideDomain",astroMailProfileModel.restrictionOnReplyToInsideDomain);
			object.put("restrictionOnForwardEmailToOutsideDomain",astroMailProfileModel.restrictionOnForwardEmailToOutsideDomain);
			object.put("restrictionOnForwardEmailToInsideDomain",astroMailProfileModel.restrictionOnForwardEmailToInsideDomain);
			object.put("viewAttachment",astroMailProfileModel.viewAttachment);
			object.put("downloadAttachment", astroMailProfileModel.downloadAttachment);
			object.put("onForwardingAttachement",astroMailProfileModel.onForwardingAttachement);
			object.put("screenshot",astroMailProfileModel.screenshot);
			object.put("copyToClipboard", astroMailProfileModel.copyToClipboard);

		} catch (JSONException e) {
			// On failure the stack trace goes to standard error and an empty string is returned
			// instead of partial JSON.
			e.printStackTrace();
			return "";
		}
		return object.toString();
	}

}
