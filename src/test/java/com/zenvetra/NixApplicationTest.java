package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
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
	public void vrShellLaunchOpensTheHomeScreen() {
		application.sendBroadcast(new Intent("com.oculus.vrshell.intent.action.LAUNCH"));
		shadowOf(application.getMainLooper()).idle();
		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void uncaughtExceptionStoresTheReportAndRestartsTheService() {
		application.uncaughtException(Thread.currentThread(), new IllegalStateException("broken state"));

		String report = Settings.cntxt.getSharedPreferences("NixSettings", Context.MODE_PRIVATE)
				.getString("ApplicationCrashed", "");
		assertTrue(report.contains("broken state"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) NixApplication.getAppContext().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(NixService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void startupFailureWritesTheCrashReportFile() throws Exception {
		NixApplication.sendMailAndWriteLog(new RuntimeException("start failed"), application, "Test");

		File report = null;
		for (int i = 0; i < 100 && report == null; i++) {
			File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("SureMDMTest_CrashReport_"));
			report = files != null && files.length > 0 ? files[0] : null;
			Thread.sleep(50);
		}
		assertNotNull(report);
		assertTrue(new String(Files.readAllBytes(report.toPath())).contains("start failed"));
	}

	@Test
	public void settingsKeepOneValueUnderEachName() {
		Settings.ForceEnableKNOX("true");
		Settings.sharedPref.knoxEnabled(true);

		Settings reread = new Settings(Settings.cntxt, "NixSettings");
		assertTrue(Settings.ForceEnableKNOX());
		assertTrue(reread.knoxEnabled());
	}
}
