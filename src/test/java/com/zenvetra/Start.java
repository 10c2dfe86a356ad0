package com.zenvetra;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallaren.common.tool.PermissionsUtil;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import managementserver.ManagementServer;

/**
 * Starts the agent in Robolectric, the host of this Android code: the manifest's application
 * starts, the agent's service connects to the management server (NIX_SERVER=host:port, else the
 * stand-in started here), a message goes from the agent to the server and a job from the server to
 * the agent, and the VR home screen starts; then its texts, what it started and its log file are
 * printed, and the home screen is saved as target/home-screen.png.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		ManagementServer standIn = null;
		if (System.getenv("NIX_SERVER") != null) {
			System.setProperty("nix.server", System.getenv("NIX_SERVER"));
		} else {
			standIn = ManagementServer.start(0, "12345");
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


	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}


	/**
	 * Draws the view at its full height.
	 */
	private static void savePng(View view, File file) throws Exception {
		view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
			System.out.println("Online with " + server + ": " + AgentTest.eventually(() -> NixService.bIsOnline));

			new QueuedJob(XmlCreator.GetLogXml("Agent started"), "Log", Enumerators.JOB_POLICY.WINE).send(null);
			System.out.println("Message on the server: " + AgentTest.eventually(() -> http("GET", "http://" + server + "/messages", null).contains("Agent started")));


			// The home screen: its bind to the service gets the service's binder, as Android would give.
			shadowOf(application).grantPermissions(PermissionsUtil.PERMISSIONS);
			shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, NixService.class),
					NixService.service.onBind(started));
			MainFrm home = Robolectric.buildActivity(MainFrm.class).setup().get();
			AgentTest.eventually(() -> home.findViewById(R.id.deviceName) != null);
			// The user taps Start on the status panel.
			MainFrmTest.press(home.getWindow().getDecorView(), home.getString(R.string.start));
			System.out.println("Home screen online: " + AgentTest.eventually(() -> MainFrm.bIsOnline));
			System.out.println("Heartbeat on the server: "
					+ AgentTest.eventually(() -> http("GET", "http://" + server + "/messages", null).contains("HeartbeatAck")));
			View panels = ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("Home screen:");
			printTexts(panels, "  ");
			File png = new File("target/home-screen.png");
			savePng(((ViewGroup) panels).getChildAt(0), png);
			System.out.println("Home screen saved as " + png.getAbsolutePath());

			http("POST", "http://" + server + "/queue?type=ImportSettings&id=1", "<Settings><CustomerID>12345</CustomerID><DeviceName>VR-Start</DeviceName></Settings>");
			System.out.println("Job from the server applied: " + AgentTest.eventually(() -> "VR-Start".equals(Settings.DeviceName())));

			System.out.println("Application: " + application.getClass().getName());
			System.out.println("Main thread handler: " + NixService.mainThreadHandler);
			System.out.println("Uncaught exception handler: " + Thread.getDefaultUncaughtExceptionHandler());
			System.out.println("Screen size: " + ScreenCapUtils.screenSize);
			for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
				System.out.println("Receiver: " + wrapper.getBroadcastReceiver().getClass().getName() + " for "
						+ (wrapper.getIntentFilter().countActions() > 0 ? wrapper.getIntentFilter().getAction(0) : "its data"));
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
