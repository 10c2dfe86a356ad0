package com.zenvetra;

import com.google.gson.Gson;
import com.zallaren.common.tool.Util;
import com.zenvetra.afw.AfwUtility;
import com.zenvetra.afw.profile.Profile;
import com.zenvetra.afw.profile.ProfileImpl;
import com.zenvetra.astroMailUtillity.AstromailProfieImplementation;
import com.zenvetra.compliancejob.ComplianceUtility;
import com.zenvetra.compliancejob.models.CompliancePolicy;
import com.zenvetra.importexport.ImportSettings;
import com.zenvetra.utils.InstallCertificateUtility;
import com.zenvetra.utils.Job;
import com.zenvetra.utils.Logger;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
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
				CompliancePolicy policy = new Gson().fromJson(payload, CompliancePolicy.class);
				Settings.complianceJobJson(payload);
				Settings.oldSimState(ComplianceUtility.getSimState(Settings.cntxt));
				CompliancePolicy.addToDataBase(policy);
			} else if ("Profile".equalsIgnoreCase(type)) {
				applyProfile(Profile.fromJson(payload));
			} else if ("Install".equalsIgnoreCase(type)) {
				startInstallJob(id, payload);
			} else if ("InstallCertificate".equalsIgnoreCase(type)) {
				installCertificate(payload);
			} else if ("DeleteCertificate".equalsIgnoreCase(type)) {
				Hashtable<String, List<String>> dom = new Hashtable<String, List<String>>();
				Utility.DomView(dom, payload);
				InstallCertificateUtility.deleteCertificateSilently(Utility.GetKeyValue(dom, "Name", 0),
						"USER".equalsIgnoreCase(Utility.GetKeyValue(dom, "Type", 0)));
			} else if ("WipeDevice".equalsIgnoreCase(type)) {
				// The payload is the time of the wipe, in ms; the screen asks for the administrator.
				Settings.wipeDeviceTimeInDate(Long.parseLong(payload.trim()));
				Settings.cntxt.startActivity(new Intent(Settings.cntxt, WipeDeviceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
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
	 * Downloads (and installs) the job's file on a thread of its own, kept in DownloadManagerList.
	 */
	private static void startInstallJob(String jobId, String jobXml) {
		Hashtable<String, List<String>> dom = new Hashtable<String, List<String>>();
		Utility.DomView(dom, jobXml);
		String jobQueueId = Utility.GetKeyValue(dom, "JobQueueID", 0, jobId);
		DownloadManagerUtils.addJobToIncompleteJobTable(jobId, jobQueueId, jobXml);
		DownloadManagerThread download = new DownloadManagerThread(dom, jobId, jobQueueId, null);
		DownloadManagerList.add(download);
		download.start();
	}

	/**
	 * A certificate job: Name, Data (Base64), Type USER (a PKCS#12 store with its Password) or CA,
	 * and CredentialType. It goes to the certificate plugin, else to the system's installer.
	 */
	private static void installCertificate(String jobXml) {
		Hashtable<String, List<String>> dom = new Hashtable<String, List<String>>();
		Utility.DomView(dom, jobXml);
		String name = Utility.GetKeyValue(dom, "Name", 0);
		byte[] data = Base64.decode(Utility.GetKeyValue(dom, "Data", 0, ""), Base64.DEFAULT);
		int credentialType = Util.parseInt(Utility.GetKeyValue(dom, "CredentialType", 0, "0"), 0);
		if ("USER".equalsIgnoreCase(Utility.GetKeyValue(dom, "Type", 0))) {
			if (!InstallCertificateUtility.installUserCertificateSilently(data, name, Utility.GetKeyValue(dom, "Password", 0, ""), credentialType)) {
				InstallCertificateUtility.installUserCertificateManually(data, name);
			}
		} else if (!InstallCertificateUtility.installCACertificateSilently(data, name, credentialType)) {
			InstallCertificateUtility.installCACertificateManually(data, name);
		}
	}

	/**
	 * The result of a download.
	 */
	public static class DownloadResult {
		public boolean isSuccess;
		public String errorMessage;
	}

	/**
	 * What an install job asks for: the source (localPath), the destination folder (destPath, ending
	 * with "/") and file, the credentials, whether to install, and the job's ids.
	 */
	public static class InstallJob {
		public String localPath;
		public boolean isHttpUrl;
		public int networkType;
		public String destPath;
		public String fileName;
		public long fileSize = -1;
		public String Name;
		public boolean isResumable;
		public String httpUserName;
		public String httpPassword;
		public boolean bIsInstall;
		public int jobType;
		public String jobId;
		public String jobQueueId;
	}

	/**
	 * Downloads the job's file from the server's file address into the destination folder.
	 */
	public static DownloadResult startDownloadUsingOldTask(String url, InstallJob job, int bufferLen) {
		DownloadResult result = new DownloadResult();
		try {
			DownloadManagerUtils.updateJobHeader(job, url);
			File folder = DownloadManagerThread.canCreateFile(job.destPath);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(new File(folder, job.fileName))) {
				byte[] buffer = new byte[Math.max(bufferLen, 1024)];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			} finally {
				connection.disconnect();
			}
			result.isSuccess = true;
			result.errorMessage = Settings.DeviceName() + ": Successfully recieved install job: " + job.Name;
		} catch (Exception e) {
			Logger.logError(e);
			result.errorMessage = Settings.DeviceName() + ": Cannot download file(Job: " + job.Name + ").";
		}
		return result;
	}

	/**
	 * As device owner, lets other home screens be chosen again while the kiosk app is updated.
	 */
	public static void enableOtherHomeScreens() {
		if (AfwUtility.isDeviceOwnerApp(Settings.cntxt)) {
			((DevicePolicyManager) Settings.cntxt.getSystemService(Context.DEVICE_POLICY_SERVICE))
					.clearPackagePersistentPreferredActivities(NixDeviceAdmin.getAdminComponentName(), Settings.cntxt.getPackageName());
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
