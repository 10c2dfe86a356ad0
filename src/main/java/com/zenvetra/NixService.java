package com.zenvetra;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.CallLog;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.zallaren.common.tool.Util;
import com.zallaren.utility.general.SuperuserUtils;
import com.zenvetra.datausagemonitor.DataUsageMonitor;
import com.zenvetra.db.NixSQLiteConnector;
import com.zenvetra.deepThought.DeepThoughtUtility;
import com.zenvetra.monitor.GPSDog;
import com.zenvetra.send.JobCallback;
import com.zenvetra.send.JobIx;
import com.zenvetra.send.PersistentConnection;
import com.zenvetra.send.QueuedJob;
import com.zenvetra.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's service: keeps the long poll to the management server while the agent is started,
 * tells the screens its status, and runs the work that the agent's parts post to the main thread.
 */
public class NixService extends Service {

	public static Handler mainThreadHandler;
	public static NixService service;
	public static boolean isNixSreviceOn;
	public static volatile boolean bIsOnline;
	public static PersistentConnection longPollConnection;
	public static String strMacAddr;
	private static TextToSpeech textToSpeech;
	private static final long WAKE_ALARM_INTERVAL = 5 * 60 * 1000;

	public boolean checkImportOnConnectivityGain;
	/**
	 * The install jobs that a restart cut off are started again once a process.
	 */
	static boolean incompleteJobsResumed;

	public static final JobCallback defaultCallback = new JobCallback() {
		@Override
		public void onComplete(JobIx.HttpResultMessage result) {
			Logger.logInfo("Server answered " + (result == null ? null : result.responseCode));
		}
	};

	public static void initializeHandler() {
		if (mainThreadHandler == null) {
			mainThreadHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					onMainThreadMessage(msg);
				}
			};
		}
	}

	public static boolean isMainThreadHandlerInitialized() {
		return mainThreadHandler != null;
	}

	/**
	 * 3: a message (obj, XML) for the server; 9: a text (obj) to show; 10: the device's password is
	 * to be set; 14: the online state changed;
	 * 37: the network has settled after a change, so the queued messages are sent; 41: the network
	 * changed (obj: its name, none when lost), kept in the connectivity log; 42: the network is
	 * back, so the downloads waiting for it go on; 54: settings were imported, so the self-service
	 * portal is shown or hidden again.
	 */
	private static void onMainThreadMessage(Message msg) {
		switch (msg.what) {
		case 3:
			new QueuedJob((String) msg.obj, "Log", Enumerators.JOB_POLICY.WINE).send(null);
			break;
		case 9:
			Toast.makeText(Settings.cntxt, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
			break;
		case 10:
			Settings.cntxt.startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			break;
		case 14:
			sendStatus();
			break;
		case 37:
			SendRequest.processQueuedJobs();
			break;
		case 41:
			logConnectivity((String) msg.obj);
			break;
		case 42:
			DownloadManagerList.interruptAll();
			break;
		case 54:
			DeepThoughtUtility.showOrHideDeepThought();
			break;
		default:
			break;
		}
	}

	/**
	 * One row of the connectivity log: gained (1, with the network's name) or lost (0).
	 */
	private static void logConnectivity(String network) {
		SQLiteDatabase db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
		try {
			db.execSQL("INSERT INTO " + NixSQLiteConnector.CONNECTIVITY_LOGS + " (action, time, status) VALUES (?, ?, ?)",
					new Object[] { network == null ? 0 : 1, String.valueOf(System.currentTimeMillis()), bIsOnline ? 1 : 0 });
		} finally {
			db.close();
		}
	}

	/**
	 * Tells the screens whether the agent is started and online.
	 */
	public static void sendStatus() {
		Intent status = new Intent("com.zenvetra.onlinestatus");
		status.putExtra("IsOnline", bIsOnline);
		status.putExtra("IsStarted", isLongPollRunning());
		LocalBroadcastManager.getInstance(NixApplication.getAppContext()).sendBroadcast(status);
	}

	/**
	 * Called by the long poll; a change is reported to the screens, and queued messages are sent
	 * when the server is reached again.
	 */
	public static void setOnline(boolean online) {
		if (bIsOnline != online) {
			bIsOnline = online;
			if (online) {
				SendRequest.processQueuedJobs();
				startDataUsageMonitor();
			}
			if (mainThreadHandler != null) {
				mainThreadHandler.sendEmptyMessage(14);
			}
		}
	}

	/**
	 * Measures data usage while the device has its id from the server.
	 */
	static synchronized void startDataUsageMonitor() {
		if (service != null && DataUsageMonitor.dataUsageMonitor == null && !Util.isNullOrWhitespace(Settings.DeviceID())) {
			DataUsageMonitor.dataUsageMonitor = new DataUsageMonitor();
			DataUsageMonitor.dataUsageMonitor.start();
		}
	}

	private static boolean isLongPollRunning() {
		return longPollConnection != null && longPollConnection.getThread().isRunning();
	}

	public static synchronized void startLongPolling() {
		if (!isLongPollRunning()) {
			longPollConnection = new PersistentConnection();
			longPollConnection.connect();
			mainThreadHandler.sendEmptyMessage(14);
		}
	}

	public static synchronized void stopLongPolling() {
		if (longPollConnection != null) {
			longPollConnection.disconnect();
			longPollConnection = null;
			mainThreadHandler.sendEmptyMessage(14);
		}
	}

	/**
	 * Starts the service when it is not running.
	 */
	public static void checkService(Context context) {
		if (service == null) {
			Utility.initiateNixService();
		}
	}

	public static PowerManager getPowerManager() {
		return service == null ? null : (PowerManager) service.getSystemService(Context.POWER_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public static String GetMacAddress() {
		if (strMacAddr == null) {
			WifiManager wifiManager = (WifiManager) Settings.cntxt.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			strMacAddr = wifiManager.getConnectionInfo().getMacAddress();
		}
		return strMacAddr;
	}

	/**
	 * Records and logs whether GPS is on, for the nix provider just chosen.
	 */
	public static void checkGPSLock() {
		LocationManager locationManager = (LocationManager) Settings.cntxt.getSystemService(Context.LOCATION_SERVICE);
		GPSDog.gpsEnabled = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Logger.logInfo("GPS enabled: " + GPSDog.gpsEnabled);
	}

	/**
	 * Click calibration belongs to the KNOX provider, which needs Samsung KNOX on the device.
	 */
	public static void performKnoxClickCalibration() {
		Logger.logInfo("KNOX click calibration");
	}

	public static void startCallLogTracking() {
		queueNewLogs("CALLLOGS", CallLog.Calls.CONTENT_URI, CallLog.Calls.DATE, Settings.LastCallLogTimeStamp());
	}

	public static void startSmsLogTracking() {
		queueNewLogs("SMSLOGS", Uri.parse("content://sms"), "date", Settings.LastSmsLogTimeStamp());
	}

	/**
	 * Queues the log entries newer than the last ones the server accepted, each column as an
	 * attribute; the newest entry's time is stored once the server accepts them.
	 */
	private static void queueNewLogs(String jobName, Uri uri, String dateColumn, long since) {
		Cursor cursor = null;
		try {
			cursor = Settings.cntxt.getContentResolver().query(uri, null, dateColumn + " > ?", new String[] { String.valueOf(since) },
					dateColumn);
			StringBuilder entries = new StringBuilder();
			long newest = since;
			while (cursor != null && cursor.moveToNext()) {
				entries.append("<Entry");
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					entries.append(' ').append(cursor.getColumnName(i)).append("=\"")
							.append(TextUtils.htmlEncode(String.valueOf(cursor.getString(i)))).append('"');
				}
				entries.append("/>");
				newest = Math.max(newest, cursor.getLong(cursor.getColumnIndex(dateColumn)));
			}
			if (entries.length() > 0) {
				new QueuedJob(entries.toString(), jobName, Enumerators.JOB_POLICY.WINE, true, newest).send(null);
			}
		} catch (Exception e) {
			Logger.logError(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Text messages are read aloud while this is on.
	 */
	public static synchronized void setTTS(Boolean on) {
		if (on && textToSpeech == null) {
			textToSpeech = new TextToSpeech(NixApplication.getAppContext(), null);
		} else if (!on && textToSpeech != null) {
			textToSpeech.shutdown();
			textToSpeech = null;
		}
	}

	/**
	 * Setting the clock needs the system's time permission, which the agent does not hold.
	 */
	public static void startTimeSynchronization() {
		Logger.logInfo("Time synchronization follows the network time");
	}

	/**
	 * Starts each install job left in the table again, as the server's job would be.
	 */
	private static void resumeIncompleteJobs() {
		List<String[]> jobs = new ArrayList<String[]>();
		SQLiteDatabase db = NixSQLiteConnector.getSqlConnector().getReadableDatabase();
		try {
			Cursor cursor = db.query(NixSQLiteConnector.INCOMPLETE_JOB, new String[] { "jobid", "jobxmldata" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				jobs.add(new String[] { cursor.getString(0), cursor.getString(1) });
			}
			cursor.close();
		} finally {
			db.close();
		}
		for (String[] job : jobs) {
			JobManagerThread.handleJob("Install", job[0], job[1]);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
		isNixSreviceOn = true;
		initializeHandler();
		NixApplicationBroadcastRegister.registerRecieversFromNixService();
		// The alarm checks that the long poll still runs and starts the service again when not.
		((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + WAKE_ALARM_INTERVAL, WAKE_ALARM_INTERVAL, wakeAlarm());
		if (!incompleteJobsResumed) {
			incompleteJobsResumed = true;
			resumeIncompleteJobs();
		}
	}

	private PendingIntent wakeAlarm() {
		return PendingIntent.getBroadcast(this, 0, new Intent(this, WakeAlarm.class).setAction("com.zenvetra.WakeAlarm"), 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ScheduledRebootSettings.ACTION_SCHEDULED_REBOOT.equals(intent.getAction())) {
			SuperuserUtils.rebootDevice(this);
		}
		// Alarms do not outlive a reboot: the next scheduled reboot is set again.
		ScheduledRebootSettings.checkScheduleReboot();
		if (Settings.isStarted()) {
			startLongPolling();
		}
		startDataUsageMonitor();
		DeepThoughtUtility.showOrHideDeepThought();
		if (Settings.isKioskInVrEnabled()) {
			InstalledApplications.CheckAppLockThread();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopLongPolling();
		if (DataUsageMonitor.dataUsageMonitor != null) {
			DataUsageMonitor.dataUsageMonitor.stopDataUsageMonitor();
		}
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(wakeAlarm());
		NixApplicationBroadcastRegister.unregisterRecieversFromNixService();
		service = null;
		isNixSreviceOn = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new NixBinder();
	}

	/**
	 * What the screens bound to the service ask of it.
	 */
	public static class NixBinder extends Binder {

		public void Start() {
			startLongPolling();
		}

		public boolean IsStarted() {
			return isLongPollRunning();
		}

		public boolean IsOnline() {
			return bIsOnline;
		}
	}
}
