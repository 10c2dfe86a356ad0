/*
 * Top-level device profile holding every policy section, built from JSON by Gson through fromJson.
 * A section absent from the JSON stays null, so callers must check each one before use.
 */
package com.zenvetra.afw.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvetra.astroMailUtillity.AstroMailProfileModel;
import com.zenvetra.efss.models.EFSSPolicy;
import com.zenvetra.enterpriseppstore.models.EnterpriseAppStore;
import com.zenvetra.sureprotect.model.MobileThreatPrevention;
import com.zenvetra.utils.Logger;

public class Profile {
	public boolean UseAFW;
	public ApplicationPolicy applicationPolicy;
	public SystemSettings systemSettings;
	public CaCertificatePolicy caCertificatePolicy;
	public PasswordPolicy passwordPolicy;
	public WifiConfigurationPolicy wifiConfigurationPolicy;
	public VpnConfig vpnConfig;
	public AstroMailProfileModel astromailconfigurationPolicy;
	public MailConfigurationPolicy mailConfigurationPolicy;
	public EFSSPolicy fileSharingPolicy;
	public EnterpriseAppStore enterpriseAppStore;
	public ProxyConfig globalProxy;
	public MobileThreatPrevention mobileThreatPrevention;

	/**
	 * Any parse failure is logged and turned into a null return, so a caller sees malformed JSON
	 * and an exception the same way; Gson itself also returns null for null input.
	 */
	public static Profile fromJson(String json) {
		try {
			Gson gson = new GsonBuilder().create();
			return gson.fromJson(json, Profile.class);
		} catch (Exception e) {
			Logger.logError(e);
		}
		return null;
	}
}
