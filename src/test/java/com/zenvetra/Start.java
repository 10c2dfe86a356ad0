package com.zenvetra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zallaren.remote42.impl.ScreenCapUtils;
import com.zenvetra.send.QueuedJob;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import managementserver.ManagementServer;

/**
 * Starts the agent in Robolectric, the host of this Android code: the manifest's application
 * starts, the agent's service connects to the management server (NIX_SERVER=host:port, else the
 * stand-in started here), a message goes from the agent to the server and a job from the server to
 * the agent; then what it started and its log file are printed.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		ManagementServer standIn = null;
		if (System.getenv("NIX_SERVER") != null) {
			System.setProperty("nix.server", System.getenv("NIX_SERVER"));
		} else {
			standIn = ManagementServer.start(0);
			System.setProperty("nix.server", "127.0.0.1:" + standIn.port());
		}
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		if (standIn != null) {
			standIn.stop();
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private static String http(String method, String address, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes("UTF-8"));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(reply);
		}
		return reply.toString("UTF-8");
	}

	private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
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

			String server = System.getProperty("nix.server");
			Settings.setProp("HttpHeader", "http://");
			Settings.setProp("Server", server);
			Settings.IsStarted("true");
			// As the home screen does; Robolectric, the host, then runs the service it asked for.
			Utility.initiateNixService();
			Intent started = shadowOf(application).getNextStartedService();
			Robolectric.buildService(NixService.class, started).create().startCommand(0, 1);
			System.out.println("Online with " + server + ": " + waitFor(() -> NixService.bIsOnline));

			new QueuedJob(XmlCreator.GetLogXml("Agent started"), "Log", Enumerators.JOB_POLICY.WINE).send(null);
			System.out.println("Message on the server: " + waitFor(() -> http("GET", "http://" + server + "/messages", null).contains("Agent started")));

			http("POST", "http://" + server + "/queue?type=ImportSettings&id=1", "<Settings><DeviceName>VR-Start</DeviceName></Settings>");
			System.out.println("Job from the server applied: " + waitFor(() -> "VR-Start".equals(Settings.DeviceName())));

			System.out.println("Application: " + application.getClass().getName());
			System.out.println("Main thread handler: " + NixService.mainThreadHandler);
			System.out.println("Uncaught exception handler: " + Thread.getDefaultUncaughtExceptionHandler());
			System.out.println("Screen size: " + ScreenCapUtils.screenSize);
			for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
				System.out.println("Receiver: " + wrapper.getBroadcastReceiver().getClass().getName() + " for "
						+ wrapper.getIntentFilter().getAction(0));
			}
			System.out.println("Messages on the server:\n" + http("GET", "http://" + server + "/messages", null));
			File log = new File(Environment.getExternalStorageDirectory(), "SureMDM_Log.txt");
			System.out.println("Log file " + log + ":");
			System.out.println(new String(Files.readAllBytes(log.toPath())));
			NixService.stopLongPolling();
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
}
