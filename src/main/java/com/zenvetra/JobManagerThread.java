package com.zenvetra;

import com.google.gson.Gson;
import com.zenvetra.afw.AfwUtility;
import com.zenvetra.afw.profile.Profile;
import com.zenvetra.afw.profile.ProfileImpl;
import com.zenvetra.astroMailUtillity.AstromailProfieImplementation;
import com.zenvetra.compliancejob.ComplianceUtility;
import com.zenvetra.compliancejob.models.CompliancePolicy;
import com.zenvetra.importexport.ImportSettings;
import com.zenvetra.utils.Job;
import com.zenvetra.utils.Logger;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the jobs that the server sends: each is handed to the agent's handler for its type.
 */
public class JobManagerThread {

	public static void handleJob(String type, String id, String payload) {
		Logger.logInfo("Job " + id + " of type " + type);
		try {
			if ("ImportSettings".equalsIgnoreCase(type)) {
				ImportSettings.importSettings(payload, true);
			} else if ("CompliancePolicy".equalsIgnoreCase(type)) {
				Settings.complianceJobJson(payload);
				Settings.oldSimState(ComplianceUtility.getSimState(Settings.cntxt));
				CompliancePolicy.addToDataBase(new Gson().fromJson(payload, CompliancePolicy.class));
			} else if ("Profile".equalsIgnoreCase(type)) {
				applyProfile(Profile.fromJson(payload));
			} else if ("DeleteMailProfile".equalsIgnoreCase(type)) {
				AstromailProfieImplementation.deleteAccount();
			} else {
				Logger.logWarn("No handler for job type " + type);
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Keeps the app and mail policies for later package changes, applies them as owner, and
	 * configures the mail app's account.
	 */
	private static void applyProfile(Profile profile) {
		Gson gson = new Gson();
		Settings.setProp("AppPolicy", profile.applicationPolicy == null ? null : gson.toJson(profile.applicationPolicy));
		Settings.setProp("MailConfigurationPolicy", profile.mailConfigurationPolicy == null ? null : gson.toJson(profile.mailConfigurationPolicy));
		if (profile.applicationPolicy != null && AfwUtility.isDeviceOrProfileOwnerApp(Settings.cntxt)) {
			ProfileImpl.applyProfile(profile.applicationPolicy, profile.mailConfigurationPolicy,
					(DevicePolicyManager) Settings.cntxt.getSystemService(Context.DEVICE_POLICY_SERVICE), NixDeviceAdmin.getAdminComponentName());
		}
		if (profile.astromailconfigurationPolicy != null) {
			AstromailProfieImplementation.configureAccount(profile.astromailconfigurationPolicy);
		}
	}

	/**
	 * Runs the jobs of a compliance action on a thread of their own; the list is copied, as the
	 * caller reuses it.
	 */
	public static void startDownloadingComplianceJob(List<Job> jobs) {
		final List<Job> copy = new ArrayList<Job>(jobs);
		new Thread("ComplianceJobs") {
			@Override
			public void run() {
				for (Job job : copy) {
					handleJob(job.Type, job.JobID, job.JobXml);
				}
			}
		}.start();
	}
}
