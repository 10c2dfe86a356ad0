/*
 * Downloads an install job's file on its own thread, shows an ongoing notification while it runs,
 * and reports the outcome as queued acknowledgement messages. run() builds an InstallJob from the
 * job dictionary. It then calls startDownload for HTTP jobs, or JobManagerThread's older task for
 * files served by the configured server. Its finally block sends the acknowledgement, removes the
 * job from the incomplete-job table and refreshes or clears fence jobs. startDownload streams into
 * a temporary-suffix file, resuming with a Range header when it can, then renames the file and may
 * install it as a package. stopDownloading clears keepDownloading, which the download loop checks;
 * a stopped download returns null, and run handles that case separately.
 */
package com.zenvetra;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.zallaren.common.tool.PermissionsHelper;
import com.zallaren.common.tool.PermissionsUtil;
import com.zallaren.common.tool.Util;
import com.zallaren.tool.logging.LogBook;
import com.zenvetra.JobManagerThread.DownloadResult;
import com.zenvetra.JobManagerThread.InstallJob;
import com.zenvetra.afw.AfwUtility;
import com.zenvetra.geofencing.GeoFenceUtility;
import com.zenvetra.networkfencing.NetworkFenceUtility;
import com.zenvetra.send.QueuedJob;
import com.zenvetra.timefencing.TimeFenceUtility;
import com.zenvetra.utils.ApplicationConstants;
import com.zenvetra.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadManagerThread extends Thread {
	/**
	 * -1 means the size is unknown. startDownload replaces it with the server-reported size while
	 * it is still -1 or lower.
	 */
	long jobSize = -1;
	/**
	 * Each key maps to a list, and values are read as the first entry. The map's hashCode is also
	 * the notification id, so showNotification and cancelNotification address the same
	 * notification.
	 */
	final Dictionary<String,List<String>> InstallJobDataDOM;
	final String jobID; 
	final String jobqueueID; 
	/**
	 * Cleared only by stopDownloading; the read loop and the retry loop in startDownload stop at
	 * their next check of it.
	 */
	boolean keepDownloading = true;
	/**
	 * run adds jobID before downloading, and startDownload removes it again on every one of its
	 * return paths.
	 */
	List<String> downloadJobsInProgress = new ArrayList<String>();
	public DownloadManagerThread(Dictionary<String,List<String>> installJobDataDOM, String jobId, String jobQueueId,String jobSizeStr) {
		InstallJobDataDOM = installJobDataDOM;
		jobID = jobId;
		jobqueueID  = jobQueueId;
		if(!Utility.isNullOrEmpty(jobSizeStr)) {
			// A non-empty value that is not a number makes Long.parseLong throw, so construction
			// fails.
			jobSize = Long.parseLong(jobSizeStr); 
		}
	}
	
	/**
	 * Posted to the main-thread handler and shown only when the download-notification setting is
	 * on. The progress bar is indeterminate and the notification is ongoing until
	 * cancelNotification removes it.
	 */
	public void showNotification() {
		if(Settings.downloadNotification()) {
			NixService.mainThreadHandler.post(new Runnable(){
				public void run() {
					try {
						 NotificationManager notifyManager = (NotificationManager) NixApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
						 NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(NixApplication.getAppContext());
						 notBuilder.setContentTitle(Utility.GetKeyValue(InstallJobDataDOM, "JobName", 0))
								.setContentText("Download in progress")
								.setSmallIcon(R.drawable.icon)
								.setWhen(System.currentTimeMillis())
								.setAutoCancel(false).setProgress(0, 0, true)
								.setOngoing(true);
						 // From Android O a notification needs a channel; creating a channel whose
						 // id already exists does not add a second one.
						 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							 String channelId = "DownloadManager";
							 notBuilder.setChannelId(channelId);
							 NotificationChannel mChannel = new NotificationChannel(channelId,"DownloadThread",NotificationManager.IMPORTANCE_HIGH);
							 if(notifyManager != null)
							 	notifyManager.createNotificationChannel(mChannel);
						 }
						 
						notifyManager.notify(InstallJobDataDOM.hashCode(), notBuilder.build());
					} catch (Throwable ex) {
						Logger.logError(ex);
					}
				}
			});

		}
	}
	public void stopDownloading() {
		keepDownloading = false;
	}
	
	/**
	 * Without storage permission no download or acknowledgement happens, and the thread goes
	 * straight to cancelNotification.
	 */
	public void run() {
		super.run();
		showNotification();
		DownloadResult res = new DownloadResult();
		if(downloadJobsInProgress.contains(jobID)) {
			return;
		}
		
		downloadJobsInProgress.add(jobID);
		if (PermissionsHelper
        .isStoragePermissionGranted(NixApplication.getAppContext())) {
			InstallJob installJob = new InstallJob();
			try {
				// Marks the job as in progress; the finally block resets this property to null
				// unless the device is rebooting.
				Settings.setProp(jobID, "true");
				// Paired with the unmark call in the finally block.
				ApplicationConstants.threadElements.mark();
				installJob =  DownloadManagerUtils.getInstallJob(jobID, jobqueueID, InstallJobDataDOM, jobSize);
				int bufferLen = 1024 * 8;
				try {
					// A small file needs no more than its size; a large or unknown one keeps 8 KB.
					int jobSizeBuffer = Integer.parseInt((Utility.GetKeyValue(InstallJobDataDOM, "JobSize",0)));
					// A JobSize of 3000 gives min(8192, 3000) = 3000 bytes. A missing or
					// non-numeric value throws, the exception is swallowed, and the buffer stays
					// at 8192.
					if (jobSizeBuffer > 0)
						bufferLen = Math.min(bufferLen, jobSizeBuffer);
				} catch (Exception ex) {
				}

				try {
					String jobPath = installJob.localPath; 
					if(installJob.isHttpUrl) {	
						try {
							// When the network type is not allowed, the thread sleeps until it is
							// interrupted and then starts the download anyway.
							DownloadManagerUtils.isValidNetwork(installJob.networkType);
						} catch (InvalidNetworkException e) {
							Logger.logError(e);
							try {
								sleep(Long.MAX_VALUE);
							} catch (InterruptedException e1) {
								Logger.logError(e1);
							}
						}
						res = startDownload(jobPath, installJob, bufferLen);
					}
					else {
						// Non-HTTP jobs are fetched from the configured server's getfileasync.ashx
						// handler, keyed by the job id.
						String uri = Settings.HttpHeader()
								+ Settings.Server() + "/" + "getfileasync.ashx" + "?JobID=" + jobID;
						res = JobManagerThread.startDownloadUsingOldTask(uri, installJob, bufferLen);
					}
					
			} catch (Exception ex) {
					Logger.logError(ex);
					res.isSuccess = false; // some exception occured
				}
			}
			catch (Throwable e) {
				res.isSuccess = false;
				Logger.logError(e);
			}
			finally {
				// During reboot or shutdown every step below is skipped, so the job stays in the
				// incomplete table and its property stays set.
				if (!RebootReceiver.isDeviceRebooting) {
					// startDownload returns null after stopDownloading; in that case no
					// acknowledgement is sent and the partial temporary file is deleted.
					if(res != null) {
						// The acknowledgement is sent first. A second log message follows whenever
						// errorMessage is set, which also covers success texts such as the
						// installation message.
						String queuedJobAck = XmlCreator.GetJobAckXml(jobID,jobqueueID,res.isSuccess,res.errorMessage);
						new QueuedJob(
								queuedJobAck,
								"DOWNLOADMSG",
								Enumerators.JOB_POLICY.WINE).send(null);
						
						if(res.errorMessage != null) {
							String queuedLogAck = XmlCreator.GetLogXml(res.errorMessage);
							new QueuedJob(
									queuedLogAck,
									"DOWNLOADMSG",
									Enumerators.JOB_POLICY.WINE).send(null);
						}
					}
					else {
						if(!keepDownloading) {
							File f = new File(installJob.destPath+"/"+installJob.fileName+".suremdmtemp");
							Logger.logInfo("File deletion status: "+ Boolean.toString(f.delete()));
						}
					}
					boolean isJobRemoved = DownloadManagerUtils.removeJobFromIncompleteJobTable(jobID);
					ApplicationConstants.threadElements.unmark();
					Settings.setProp(jobID, null);
					// Job types 1, 2 and 3 pair with the geo, time and network fence utilities.
					// Each fence list is refreshed on success and cleared on failure or a null
					// result.
					if (installJob.jobType == 1) {
						if(res != null && res.isSuccess) {
							GeoFenceUtility.updateGeoFenceJobs();
						}
						else {
							Settings.clearFenceJobs();
						}
					} else if (installJob.jobType == 2) 
					{
						if(res != null && res.isSuccess) {
							TimeFenceUtility.updateTimeFenceJobs();
						}
						else {
							Settings.clearTimeFenceJobs();
						}
					} else if (installJob.jobType == 3) 
					{
						if(res != null && res.isSuccess) {
							NetworkFenceUtility.updateNetworkFenceJobs();
						}
						else {
							Settings.clearNetworkFenceJobs();
						}
					}
					Logger.logInfo("Job deletion status " + isJobRemoved);
				} else {
					Logger.logInfo("Device will reboot/shutdown ");
				}
			}
		}
		// A null result counts as failure for the notification.
		boolean isSuccess;
		if(res != null) {
			isSuccess = res.isSuccess;
		}
		else {
			isSuccess = false;
		}
		cancelNotification(isSuccess);
			
	}
	/**
	 * Cancels on the main thread, using the same hashCode id as showNotification.
	 */
	public void cancelNotification(boolean result) {
		final NotificationManager notifyManager = (NotificationManager) NixApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		NixService.mainThreadHandler.post(new Runnable(){
			public void run() {
				notifyManager.cancel(InstallJobDataDOM.hashCode());
			}
		});
	}
	/**
	 * urlValue is the job's localPath. The method returns a result, or null when stopped, after
	 * writing fileName plus the temporary suffix under destPath.
	 */
	private DownloadResult startDownload(String urlValue, InstallJob Job,
			int bufferLen) {
		Logger.logEnteringOld();
		DownloadResult res = new DownloadResult();
		res.isSuccess = true;
		byte[] buffer = new byte[bufferLen];
		try {
			// canCreateFile returns null unless the directory exists and is writable.
			File destPath = canCreateFile(Job.destPath);
			if (destPath == null) {
				res.isSuccess = false;
				res.errorMessage = Settings.DeviceName()
						+ ": Error copying file(Job: " + Job.Name
						+ "). Destination path not available or access denied.";
				downloadJobsInProgress.remove(jobID);
				return res;
			}
			RandomAccessFile tempFile = null;
			int retryCount = 0;
			try {
				// read the file name from the server headers, retrying a few times
				while (Util.isNullOrWhitespace(Job.fileName) && retryCount <= 5) {
					try {
						// Fills in fileName and fileSize from the server, and stores the new size
						// when it differs from jobSize. The loop makes at most six attempts
						// (retryCount 0 to 5). It sleeps 10 s only after an attempt that returned
						// without a name; a thrown exception skips the sleep.
						DownloadManagerUtils.updateJobHeader(Job, urlValue);
						if(Job.fileSize != jobSize)
							DownloadManagerUtils.updateJobSize(Job.fileSize,jobID);
						if(Util.isNullOrWhitespace(Job.fileName)) {
							Thread.sleep(10000);
						}
					} catch (Throwable e) {
						Logger.logError(e);
					}
					retryCount++;
				}
				// With no name, tempFile stays null, so the main loop below retries the header
				// lookup and throws into its own retry handling.
				if(Util.isNullOrWhitespace(Job.fileName)){
					Logger.logInfo("#DownloadMangerThread Failed to fetch fileName and fileSize download will fail");
				}else{
					tempFile = createFileAndPreAllocateMemory(destPath, Job.fileName);
				}
			} catch (Exception ex1) {
				Logger.logError(ex1);
				downloadJobsInProgress.remove(jobID);
				res.isSuccess = false;
				res.errorMessage = Settings.DeviceName()
						+ ": Cannot download file(Job: " + Job.Name
						+ "). Error while creating file.";
				return res;
			}
			boolean bContinue = true;
			int retries = 0;
			boolean isValid;
			// Redirects are resolved once, before any attempts, and every retry reuses the
			// resolved URL.
			URL url = getFinalURL(new URL(urlValue));
			while (bContinue && keepDownloading) {
				HttpURLConnection urlConnection = null;

				try {
					if (tempFile == null) {
						DownloadManagerUtils.updateJobHeader(Job,urlValue);
						if(Job.fileSize != jobSize)
							DownloadManagerUtils.updateJobSize(Job.fileSize,jobID);
						
						if(Utility.isNullOrEmpty(Job.fileName)){
							Logger.logInfo("#DownloadMangerThread Failed to fetch fileName and fileSize download will fail");
							throw new Exception("Unable get FileName and FileSize");
						}
						
						tempFile = createFileAndPreAllocateMemory(
								destPath, Job.fileName);
					}
					// The result is only logged. An InvalidNetworkException thrown here reaches
					// the catch below, which treats it like lost connectivity.
					isValid = DownloadManagerUtils.isValidNetwork(Job.networkType);
					LogBook.logEntry("DownloadManagerThread", 0, 0);
					if(url.getProtocol().toLowerCase().equals("https")){
						HttpsURLConnection httpsConnection = (HttpsURLConnection)(url.openConnection());
						// Initialising with nulls uses the platform's default key managers, trust
						// managers and random source.
						SSLContext sslContext = SSLContext.getInstance("TLS");
						sslContext.init(null, null, null);
						httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
						urlConnection=httpsConnection;
					}else{
						urlConnection = (HttpURLConnection) (url
								.openConnection());
					}
					
					urlConnection.setReadTimeout(30000);
					urlConnection.setConnectTimeout(30000);
					urlConnection.setUseCaches(false);
					urlConnection.setDefaultUseCaches(false);
					urlConnection.setRequestMethod("GET");
					
					long downloadLen = 0;
					// Example: fileSize 1000, jobSize 1000 and a 400-byte partial file send
					// "bytes=400-", seek to 400 and count from 400. A partial file of 1000 bytes,
					// or a jobSize of 900, clears the file and starts over. An unknown fileSize
					// (-1) always resumes.
					if (Job.isResumable) {
						long breakPoint = tempFile.length();
						if (jobSize <= -1) {
							this.jobSize = Job.fileSize; // use this when we
														// have not updated job
														// size
						}
						// resume only when the partial file is shorter than the expected size
						if (Job.fileSize > -1
								&& (breakPoint >= Job.fileSize || Job.fileSize != jobSize)) {
							clearFileContent(destPath, Job.fileName);
							Utility.close(tempFile);
							tempFile = createFileAndPreAllocateMemory(destPath, Job.fileName);
							Logger.logInfoOld("File url modified starting download from start "
											+" " + "isValid " + isValid);
						} else {
							urlConnection.setRequestProperty("Range",
									"bytes=" + tempFile.length() + "-");
							tempFile.seek(tempFile.length());
							downloadLen = tempFile.length();
							Logger.logInfoOld("Download starting from "
									+ breakPoint +  "isValid " + isValid);
						}
					}
					else {
						// Non-resumable jobs always restart from an empty temporary file.
						clearFileContent(destPath, Job.fileName);
						Utility.close(tempFile);
						tempFile = createFileAndPreAllocateMemory(destPath, Job.fileName);
					}
					// Basic authentication is added only when both name and password are
					// non-blank; the credentials are Base64-encoded without line wrapping.
					if (!Util.isNullOrWhitespace(Job.httpUserName)
							&& !Util.isNullOrWhitespace(Job.httpPassword)) {
						String userCredentials = Job.httpUserName + ":"
								+ Job.httpPassword;
						String basicAuth = "Basic "
								+ new String(Base64.encode(
										userCredentials.getBytes(), Base64.NO_WRAP));
						urlConnection.setRequestProperty("Authorization",
								basicAuth);

					}

					urlConnection.connect();
					InputStream inputStream = urlConnection.getInputStream();
					Logger.logInfoOld("Download started....");
					int len1 = 0;
					// Each chunk is written before the checks. Reading stops when keepDownloading
					// is false or the network check returns false, and the outer loop then decides
					// whether to reconnect.
					while ((len1 = inputStream.read(buffer)) > 0) {

						try {
							tempFile.write(buffer, 0, len1);
							downloadLen += len1;
						} catch (Exception ex) {
							Logger.logError(ex);
							res.isSuccess = false;
							res.errorMessage = "Error writing file \n"
									+ ex.getClass().getName() + ": "
									+ ex.getMessage() + "\n";
							Logger.logInfo("Error Writing File");
							bContinue = false;
							Utility.close(tempFile);
							downloadJobsInProgress.remove(jobID);
							return res;
						}
						boolean jobDownloadStatus = false;
						if(len1 > 0 && keepDownloading) {
							jobDownloadStatus = DownloadManagerUtils.isValidNetwork(Job.networkType);
						}
						if(!jobDownloadStatus) {
							break;
						}
					}
					// Any pass that connected and read resets the retry budget.
					retries = 0;
					// && binds tighter than ||. With fileSize 1000, reaching 1000 bytes completes
					// the download, while a break at 600 leaves bContinue true and the next pass
					// resumes. With fileSize -1 the second clause holds whenever keepDownloading
					// is true.
					if (Job.fileSize == -1 && len1 == -1
							|| downloadLen >= Job.fileSize
							&& keepDownloading) {

						bContinue = false;
						res.isSuccess = true;
						ApplicationConstants.threadElements.unmark();
						Logger.logInfoOld("Getting file is completely Complete");
						try {
							// file never changes, so the loop ends on its first pass with prevRoot
							// set to the parent of destPath.
							File file = destPath;
							File parentDir = file.getParentFile();
							String prevRoot = parentDir.getAbsolutePath();
							boolean keepgoing = false;
							while (!keepgoing) {
								prevRoot = parentDir.getAbsolutePath();
								parentDir = file.getParentFile();
								if (parentDir == null
										|| prevRoot.equals(parentDir
												.getAbsolutePath()))
									keepgoing = true;
							}
							if (!prevRoot.startsWith("/mnt"))
								prevRoot = "/mnt" + prevRoot;
							prevRoot = "file://" + prevRoot;
							if (prevRoot.endsWith("/")) {
								prevRoot = prevRoot.substring(0,
										prevRoot.length() - 1);
							}
							Uri uri = Uri.parse(prevRoot);
							NixApplication
									.getAppContext()
									.sendBroadcast(
											new Intent(
													Intent.ACTION_MEDIA_MOUNTED,
													uri));
						} catch (Exception ex) {
							Logger.logError(ex);
						}
					}

				} catch (Exception ex) {
					// With no active connection, or an invalid network, the thread sleeps until
					// interrupted. Otherwise it waits 3 s between failures, and the 23rd
					// consecutive failure ends the loop.
					Logger.logError(ex);
					if (!NetworkStateReceiver.activeConnection(Settings.cntxt)
							|| ex instanceof InvalidNetworkException) {
						try {
							Logger.logInfo("Sleep thread if connectivity is not available and Connectivity change receiver will wake the thread");
							Thread.sleep(Long.MAX_VALUE);
						} catch (InterruptedException e) {
							Logger.logInfo("Connectivity change receiver woke the thread");
							Logger.logError(e);
						}
					} else if (++retries > 22) {
						bContinue = false;
					} else {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							Logger.logInfo("Connectivity change receiver woke the thread");
							Logger.logError(e);
						}
					}
				} finally {
					// The connection is closed after every pass, whether it succeeded or failed.
					if (urlConnection != null)
						urlConnection.disconnect();
					Logger.logInfo("Download completed");
				}
			}
			// A stopped download returns null, which run treats as cancelled rather than failed.
			if (!keepDownloading) {
				Utility.close(tempFile);
				downloadJobsInProgress.remove(jobID);
				return null;
			}
			if (retries > 22) {
				String errorMessage = Settings.DeviceName()
						+ ": Cannot download file(Job: " + Job.Name
						+ "). Maximum retries exceeded.";
				res.isSuccess = false;
				res.errorMessage = errorMessage;
				Utility.close(tempFile);
				downloadJobsInProgress.remove(jobID);
				return res;
			}
			Utility.close(tempFile);
			// Installation runs only when the rename succeeded, the job is an install and jobType
			// is 0 or less, which excludes the fence types 1 to 3.
			boolean isRenamed = renameDownloadedFile(destPath, Job.fileName);
			if (Job.bIsInstall && isRenamed && Job.jobType <= 0) {
				// As device owner the archive is read for its package name and installed from a
				// stream. If the package info cannot be read, the code falls through to the plain
				// success message.
				if(AfwUtility.isDeviceOwnerApp(Settings.cntxt)){
					PackageInfo info = Settings.cntxt.getPackageManager().getPackageArchiveInfo(Job.destPath + Job.fileName, 0);
					if (info != null && info.packageName != null) {
						Logger.logInfo("Install "+info.packageName+" from "+new File(Job.destPath + Job.fileName).getAbsolutePath());
						FileInputStream fis = new FileInputStream(Job.destPath + Job.fileName);
						if (AfwUtility.installPackage(Settings.cntxt,fis,info.packageName)) {
							res.errorMessage = Settings.DeviceName()
									+ ": Installation successful.";
							downloadJobsInProgress.remove(jobID);
						} else {
							Settings.nixUpdate("");
							res.isSuccess = false;
							res.errorMessage = Settings.DeviceName()
									+ ": Installation failed.Because device owner is not set.";
							downloadJobsInProgress.remove(jobID);
						}
						return res;
					}
				} else {

					// Without special permissions the package file is opened for the user to
					// install, and the result reports only that installation was started.
					if (Boolean.valueOf(NixApplication.getServiceProvider(
							Settings.cntxt).hasSpecialPermissions()) == false) {
						// without special permissions the user is asked to install the package
						try {
							File file = new File(DownloadManagerUtils.getByodActualDownloadFilePath(new File(Job.destPath + Job.fileName).getAbsolutePath()));
							if(file.exists() && file.canRead()){
								PermissionsUtil.openFileInNewTask(NixApplication.getAppContext(), file,"application/vnd.android.package-archive");
							}
						} catch (Throwable e) {
							com.zallaren.common.tool.Logger.logError(e);
						}
						res.errorMessage = Settings.DeviceName()
								+ ": Initiated installation...";
						downloadJobsInProgress.remove(jobID);
						return res;
					}
					// When the archive updates this app, the job ids are recorded and the table,
					// mark and property cleanup from run's finally is done here, before installApp
					// runs.
					if (Utility.updatingApp(Settings.cntxt, Job.destPath+ Job.fileName, Settings.cntxt.getPackageName())) {
						ChangeSuperSUAuthentication.changeSUAuthentication(false);
						Logger.logInfo("Intsall job updating nix");
						Settings.nixUpdate(Job.jobId + "," + Job.jobQueueId);
						DownloadManagerUtils.removeJobFromIncompleteJobTable(Job.jobId);
						ApplicationConstants.threadElements.unmark();
						Settings.setProp(Job.jobId, null);
					} else if(Utility.updatingApp(Settings.cntxt, Job.destPath+ Job.fileName, "com.zallaren.surelock")){
						JobManagerThread.enableOtherHomeScreens();
						Thread.sleep(3*1000);
					}

					if (Utility.installApp(Settings.cntxt, Job.destPath + Job.fileName)) {
						res.errorMessage = Settings.DeviceName()
								+ ": Installation successful.";
						downloadJobsInProgress.remove(jobID);
					} else {
						Settings.nixUpdate("");
						res.isSuccess = false;
						res.errorMessage = Settings.DeviceName()
								+ ": Installation failed.";
						downloadJobsInProgress.remove(jobID);
					}
					return res;
				}
			}
			// Download-only jobs, and install jobs that skipped installation, end here with a
			// success message.
			downloadJobsInProgress.remove(jobID);
			res.errorMessage = Settings.DeviceName()
					+ ": Successfully recieved install job: " + Job.Name;
			return res;
		} catch (Throwable th) {
			Logger.logError(th);
			res.isSuccess = false;
			res.errorMessage = Settings.DeviceName() + ": Download error!!";
			downloadJobsInProgress.remove(jobID);
			return res;
		} finally {
			Logger.logExitingOld();
		}
	}
		
	/**
	 * Leaves an empty temporary file whether or not one existed; a failure to create it is only
	 * printed.
	 */
	private void clearFileContent(File destPath, String fileName) {
		File f = new File(destPath, fileName+".suremdmtemp");
		if(f.exists())
		{
			f.delete();
			try {
				f.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		else
		{
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Moves the temporary-suffix file onto its final name and returns File.renameTo's result.
	 */
	public static boolean renameDownloadedFile(File destPath, String fileName) {
		File f1 = new File(destPath, fileName+".suremdmtemp");
		File f2 = new File(destPath, fileName);
		return f1.renameTo(f2);
	}
	/**
	 * Function To check destination path and then create it
	 */
	public static File canCreateFile(String destPath) {
		// exists is read before the permission adjustment. The adjustment makes the directory
		// writable for its owner only on API levels above FROYO.
		File file1 = new File(destPath);
		file1.mkdirs();
		boolean exists = file1.exists();

		boolean canWrite = file1.canWrite();
		if (canWrite == false) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				file1.setWritable(true, true);
			}
			canWrite = file1.canWrite();
		}
		if (!canWrite || !exists)
			return null;
		return file1;
	}

	/**
	 * Opening in "rw" mode creates the file if it is absent and keeps existing bytes, so its
	 * length equals the bytes downloaded so far.
	 */
	public static RandomAccessFile createFileAndPreAllocateMemory(
			File destPath, String fileName) throws Exception {
		File file = new File(destPath, fileName+".suremdmtemp");
		return new RandomAccessFile(file, "rw");
	}

	public static URL getFinalURL(URL url) {
		HttpURLConnection con = null;
		try {
			// open the url connection.
			con = (HttpURLConnection) url.openConnection();
			// disable the automatic redirection
			con.setInstanceFollowRedirects(false);

			// browser-like request headers
			con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36");
			// These headers are sent only on this redirect probe and not on the download request.
			con.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
			con.addRequestProperty("Referer", "https://www.google.com/");

			con.connect();
			// extract the HTTP Response code
			int responseCode = con.getResponseCode();

			// follow the three redirection status codes
			if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				String location = con.getHeaderField("Location");
				// if the redirect header doesn't have the absoluteURL
				// path
				if (location.startsWith("/")) {
					location = url.getProtocol() + "://" + url.getAuthority() + location;
				}
				// close the existing connection, as we will re-fetch
				// something new
				con.disconnect();
				// recursive call of the same method to re-check the
				// final URL
				return getFinalURL(new URL(location));

			} else {
				// close the existing connection as we have got the
				// final URL
				con.disconnect();
				// return the final URL
				return url;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// in case of any exception return the original url
		return url;
	}
}
