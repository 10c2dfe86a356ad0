package com.zenvetra;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.zallaren.common.ui.ImportExportSettings;
import com.zenvetra.datausagemonitor.DataUsageMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import managementserver.ManagementServer;

/**
 * Runs the agent started from its manifest with the management server stand-in as its server, and
 * clears the process-wide state after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentTest {

	protected ManagementServer server;

	@Before
	public void startServer() throws Exception {
		server = ManagementServer.start(0, "12345");
		useServer(server.port());
	}

	protected static void useServer(int port) {
		Settings.setProp("HttpHeader", "http://");
		Settings.setProp("Server", "127.0.0.1:" + port);
	}

	@After
	public void tearDown() throws Exception {
		NixService.stopLongPolling();
		// A pass of queued messages that is still running would send to the next test's server.
		java.lang.reflect.Field sender = SendRequest.class.getDeclaredField("sender");
		sender.setAccessible(true);
		((java.util.concurrent.ExecutorService) sender.get(null)).submit(() -> { }).get(20, java.util.concurrent.TimeUnit.SECONDS);
		if (DataUsageMonitor.dataUsageMonitor != null) {
			DataUsageMonitor.dataUsageMonitor.stopDataUsageMonitor();
		}
		NixApplicationBroadcastRegister.unregisterRecieversFromNixService();
		NixApplicationBroadcastRegister.unRegisterVRBatteryReceiver();
		// The home screen's state of this test's activity.
		MainFrm.bLongPollingStarted = false;
		MainFrm.bIsOnline = false;
		MainFrm.setDeviceForProvisioning(false);
		RemoteServiceCon.remoteIntf = null;
		// LocalBroadcastManager keeps the first application it was given for good.
		try {
			java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
			// What is done once a process: the settings import's success and the resumed install jobs.
			java.lang.reflect.Field imported = com.zenvetra.importexport.ImportSettings.class.getDeclaredField("isImportSuccess");
			imported.setAccessible(true);
			imported.set(null, false);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		NixService.service = null;
		NixService.incompleteJobsResumed = false;
		NixService.bIsOnline = false;
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler(null);
		Settings.sharedPref = null;
		ImportExportSettings.pref = null;
		NixService.mainThreadHandler = null;
	}

	/**
	 * Waits until the condition holds, up to 20 s, running what was posted to the main thread.
	 */
	protected static boolean eventually(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * The rows of a table as "jobname|jobdata|param1|param2".
	 */
	protected static java.util.List<String> rows(SQLiteOpenHelper helper, String table) {
		java.util.List<String> rows = new java.util.ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(table, new String[] { "jobname", "jobdata", "param1", "param2" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3));
		}
		cursor.close();
		db.close();
		return rows;
	}
}
