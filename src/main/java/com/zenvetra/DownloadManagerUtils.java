package com.zenvetra;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.zallaren.common.tool.Util;
import com.zenvetra.db.NixSQLiteConnector;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Dictionary;
import java.util.List;

/**
 * Helpers of the install jobs: the job's values from its XML, the file's name and size from the
 * server, the network a job may use, and the table of jobs not finished.
 */
public class DownloadManagerUtils {

	/**
	 * An install job: URL (a direct address, else the file comes from the server's
	 * getfileasync.ashx), DestinationPath, FileName, Install, UserName, Password, NetworkType (0 any,
	 * 1 Wi-Fi, 2 mobile data) and JobType (0 a plain job, 1 geo, 2 time, 3 network fence).
	 */
	public static JobManagerThread.InstallJob getInstallJob(String jobId, String jobQueueId, Dictionary<String, List<String>> dom, long jobSize) {
		JobManagerThread.InstallJob job = new JobManagerThread.InstallJob();
		job.jobId = jobId;
		job.jobQueueId = jobQueueId;
		job.Name = Utility.GetKeyValue(dom, "JobName", 0, jobId);
		job.localPath = Utility.GetKeyValue(dom, "URL", 0, "");
		job.isHttpUrl = job.localPath.toLowerCase().startsWith("http");
		String destPath = Utility.GetKeyValue(dom, "DestinationPath", 0, android.os.Environment.getExternalStorageDirectory().getPath());
		job.destPath = destPath.endsWith("/") ? destPath : destPath + "/";
		job.fileName = Utility.GetKeyValue(dom, "FileName", 0, null);
		job.fileSize = jobSize;
		job.bIsInstall = Boolean.parseBoolean(Utility.GetKeyValue(dom, "Install", 0, "false"));
		job.httpUserName = Utility.GetKeyValue(dom, "UserName", 0, null);
		job.httpPassword = Utility.GetKeyValue(dom, "Password", 0, null);
		job.networkType = Util.parseInt(Utility.GetKeyValue(dom, "NetworkType", 0, "0"), 0);
		job.jobType = Util.parseInt(Utility.GetKeyValue(dom, "JobType", 0, "0"), 0);
		return job;
	}

	/**
	 * Reads the file's name, size and whether it can be resumed from the server's answer.
	 */
	public static void updateJobHeader(JobManagerThread.InstallJob job, String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) DownloadManagerThread.getFinalURL(new URL(url)).openConnection();
		try {
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (!Util.isNullOrWhitespace(job.httpUserName) && !Util.isNullOrWhitespace(job.httpPassword)) {
				connection.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString((job.httpUserName + ":" + job.httpPassword).getBytes(), Base64.NO_WRAP));
			}
			if (connection.getResponseCode() / 100 != 2) {
				return;
			}
			job.fileSize = connection.getContentLengthLong();
			job.isResumable = "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"));
			if (Util.isNullOrWhitespace(job.fileName)) {
				String disposition = connection.getHeaderField("Content-Disposition");
				if (disposition != null && disposition.contains("filename=")) {
					job.fileName = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
				} else {
					String path = connection.getURL().getPath();
					job.fileName = path.substring(path.lastIndexOf('/') + 1);
				}
			}
		} finally {
			connection.disconnect();
		}
	}

	public static void updateJobSize(long size, String jobId) {
		SQLiteDatabase db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("jobsize", size);
			db.update(NixSQLiteConnector.INCOMPLETE_JOB, values, "jobid = ?", new String[] { jobId });
		} finally {
			Util.closeDb(db);
		}
	}

	/**
	 * Keeps the job until it is finished, so it can be started again after a restart.
	 */
	public static void addJobToIncompleteJobTable(String jobId, String jobQueueId, String jobXml) {
		SQLiteDatabase db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("jobid", jobId);
			values.put("jobqueueid", jobQueueId);
			values.put("jobxmldata", jobXml);
			db.insertWithOnConflict(NixSQLiteConnector.INCOMPLETE_JOB, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			Util.closeDb(db);
		}
	}

	public static boolean removeJobFromIncompleteJobTable(String jobId) {
		SQLiteDatabase db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
		try {
			return db.delete(NixSQLiteConnector.INCOMPLETE_JOB, "jobid = ?", new String[] { jobId }) > 0;
		} finally {
			Util.closeDb(db);
		}
	}

	/**
	 * True when connected to a network the type allows: 0 any, 1 Wi-Fi, 2 mobile data.
	 */
	public static boolean isValidNetwork(int networkType) throws InvalidNetworkException {
		NetworkInfo info = ((ConnectivityManager) Settings.cntxt.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			throw new InvalidNetworkException("No network");
		}
		if ((networkType == 1 && info.getType() != ConnectivityManager.TYPE_WIFI)
				|| (networkType == 2 && info.getType() != ConnectivityManager.TYPE_MOBILE)) {
			throw new InvalidNetworkException("Network type " + info.getTypeName() + " not allowed for the job");
		}
		return true;
	}

	/**
	 * The path of the file as the installer sees it; on this device the same path.
	 */
	public static String getByodActualDownloadFilePath(String absolutePath) {
		return absolutePath;
	}
}
