package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.remote42.impl.ScreenCapUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NixApplicationTest {

	private final NixApplication application = (NixApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(null);
		Settings.sharedPref = null;
		ImportExportSettings.pref = null;
	}

	@Test
	public void applicationStartsThroughItsOwnOnCreate() throws Exception {
		assertNotNull(Settings.sharedPref);
		assertSame(Settings.sharedPref, ImportExportSettings.pref);
		assertNotNull(NixService.mainThreadHandler);
		assertSame(application, Thread.getDefaultUncaughtExceptionHandler());
		assertNotNull(ScreenCapUtils.screenSize);

		// With the logging setting on, the next start writes the agent's log file.
		Settings.sharedPref.disasterLog(true);
		application.onCreate();
		File log = new File(Environment.getExternalStorageDirectory(), "SureMDM_Log.txt");
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Nix Application started"));
	}

	@Test
	public void uncaughtExceptionStoresTheReportAndRestartsTheService() throws Exception {
		application.uncaughtException(Thread.currentThread(), new IllegalStateException("broken state"));

		String report = Settings.cntxt.getSharedPreferences("NixSettings", Context.MODE_PRIVATE)
				.getString("ApplicationCrashed", "");
		assertTrue(report.contains("broken state"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) NixApplication.getAppContext().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(NixService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// The next start hands the report on.
		application.onCreate();
		assertTrue(new String(Files.readAllBytes(awaitReport("SureMDMRestartApplication_CrashReport_").toPath())).contains("broken state"));
		assertEquals("", ImportExportSettings.pref.applicationCrashed());
	}

	private static File awaitReport(String prefix) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith(prefix));
			if (files != null && files.length > 0) {
				return files[0];
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void startupFailureWritesTheCrashReportFile() throws Exception {
		NixApplication.sendMailAndWriteLog(new RuntimeException("start failed"), application, "Test");

		assertTrue(new String(Files.readAllBytes(awaitReport("SureMDMTest_CrashReport_").toPath())).contains("start failed"));
	}
}
