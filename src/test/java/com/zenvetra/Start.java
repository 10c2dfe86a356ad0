package com.zenvetra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.zallaren.remote42.impl.ScreenCapUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the agent in Robolectric, the host of this Android code: the manifest's application
 * starts, and what it started and its log file are printed.
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {

		@Test
		public void start() throws Exception {
			NixApplication application = (NixApplication) RuntimeEnvironment.getApplication();
			// The log file is written only with the logging setting on (import tag EnableLogging):
			// switch it on and start the application again, as the next process start would.
			Settings.sharedPref.disasterLog(true);
			application.onCreate();

			System.out.println("Application: " + application.getClass().getName());
			System.out.println("Settings: " + Settings.sharedPref.context);
			System.out.println("Main thread handler: " + NixService.mainThreadHandler);
			System.out.println("Uncaught exception handler: " + Thread.getDefaultUncaughtExceptionHandler());
			System.out.println("Screen size: " + ScreenCapUtils.screenSize);
			for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
				System.out.println("Receiver: " + wrapper.getBroadcastReceiver().getClass().getName() + " for "
						+ wrapper.getIntentFilter().getAction(0));
			}
			File log = new File(Environment.getExternalStorageDirectory(), "SureMDM_Log.txt");
			System.out.println("Log file " + log + ":");
			System.out.println(new String(Files.readAllBytes(log.toPath())));
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
}
