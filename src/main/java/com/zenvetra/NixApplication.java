/*
 * Sets up the process at start and holds static providers that other code reaches through this
 * class. onCreate chooses the context (device-protected storage on Nougat and above) and wires it
 * into Settings and both loggers. It also installs the uncaught-exception handler, reads the
 * display metrics and initialises the handlers. For crashes, restartApplication stores the report
 * HTML in preferences, schedules NixService after one second and kills the process; the next
 * onCreate clears that report and writes and mails it. The service provider and the nix provider
 * are built lazily, and a refreshed service provider also forces the nix provider to be rebuilt.
 */
package com.zenvetra;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.zallaren.common.tool.NotificationMail;
import com.zallaren.common.tool.Util;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.enterpriseagent.Enterprise;
import com.zallaren.enterpriseagent.EnterpriseAgentUtil;
import com.zallaren.enterpriseagent.IEnterpriseAgentService;
import com.zallaren.enterpriseagent.client.EnterpriseAgentClient;
import com.zallaren.mail.Helper;
import com.zallaren.remote42.impl.RemoteScreenSize;
import com.zallaren.remote42.impl.ScreenCapUtils;
import com.zallaren.remote42.impl.SharerImplPartial;
import com.zallaren.tool.logging.LogBook;
import com.zallaren.utility.samsung.SamsungInstanceProvider;
import com.zenvetra.afw.AfwUtility;
import com.zenvetra.enterpriseagentclient.NixEnterpriseAgentServiceClient;
import com.zenvetra.ix.Logger;
import com.zenvetra.ix.NixIx;
import com.zenvetra.ix.NixIxApplication;
import com.zenvetra.ix.ScreenCaptureService;
import com.zenvetra.monitor.GPSDog;
import com.zenvetra.normal.NormalNix;
import com.zenvetra.samsung.SamsungNix;
import com.zenvetra.thirdpartysettings.UnknownSourcesObserver;
import com.zenvetra.vr.LaunchRx;
import com.zenvetra.vr.database.VrAppInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class NixApplication extends NixIxApplication {

	/**
	 * Set by initializeServiceProvider, initializeServiceProviderToGeneral or setServiceProvider;
	 * getServiceProvider builds it when null.
	 */
	private static IEnterpriseAgentService serviceProvider;
	/**
	 * Null until onCreate assigns it, which is why reBindToEnterpriseAgent falls back to the
	 * Settings contexts.
	 */
	private static Context context;
	/**
	 * Built with the knox flag false on the first getLocalServiceProvider call and reused after
	 * that.
	 */
	private static IEnterpriseAgentService localServiceProvider;
	private static NixIx nixProvider;
	private static NixEnterpriseAgentServiceClient nixEnterpriseAgentClient;

	private final static DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	private static Display mDisplay;
	private static Matrix mDisplayMatrix = new Matrix();

	/**
	 * Resolved once by reflection in initDisplayMetrics. If the lookup fails it stays null,
	 * invoking it throws, and getRealMetrics falls back to getMetrics.
	 */
	private static Method getRealMetricsMethod;

	public static boolean shouldUseManualPopups = false;
	public static boolean shouldUseManualPopupsForAdmin = false;
	public static boolean shouldUseManualPopupsForKNox = false;

	public int enableState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

	private BroadcastReceiver homeLaunchRx = null;

	public static ArrayList<VrAppInfo> vr_app_info = new ArrayList<VrAppInfo>();

	/**
	 * Sets up context, logging, the uncaught exception handler, display metrics and handlers
	 */
	@Override
	public void onCreate() {
		try {
			super.onCreate();

			if (Utility.isBuildVersionNougatAndAbove()) {
				// Device-protected storage is readable before the user unlocks the device, so the
				// agent can run during direct boot.
				context = getApplicationContext().createDeviceProtectedStorageContext();
			} else {
				context = getApplicationContext();
			}

			com.zallaren.remote42.rsp.Utility.context = context;
			// Settings must get its context before the loggers start, since both read the
			// disasterLog preference through Settings.sharedPref.
			Settings.setContext(context);
			Logger.initLogger(Settings.sharedPref.disasterLog());
			com.zenvetra.utils.Logger.initLogger(Settings.sharedPref.disasterLog());
			com.zenvetra.utils.Logger.logInfo("***************************************************************************");
			com.zenvetra.utils.Logger.logInfo("Nix Application started");
			com.zenvetra.utils.Logger.logInfo("***************************************************************************");

			LogBook.uid = context.getApplicationInfo().uid;

			Thread.setDefaultUncaughtExceptionHandler(this);
			// The crash report stored before the last restart is handed on once.
			String crashReport = ImportExportSettings.pref.applicationCrashed();
			if (!Util.isNullOrWhitespace(crashReport)) {
				// Clearing the report before sending ensures it is handed on at most once, even if
				// the mail thread fails.
				ImportExportSettings.pref.applicationCrashed("");
				sendMailAndWriteLog(crashReport, context, "RestartApplication");
			}

			// Must run before any refreshScreenSize call, which reads mDisplay.
			initDisplayMetrics();

			// Handler setup is caught separately so that a failure there still lets the receivers
			// and agent binding below run.
			try {
				NixService.initializeHandler();
				NixService.isMainThreadHandlerInitialized();
				com.zallaren.remote42.rsp.Utility.isHandlerInitialized();
				SharerImplPartial.isHandlerInitialized();
				ScreenCaptureService.isHandlerInitialized();
			} catch (Throwable e) {
				com.zenvetra.utils.Logger.logError(e);
			}
			UnknownSourcesObserver.registerForUnknowSources(getApplicationContext());
			reBindToEnterpriseAgent();
			AfwUtility.enableManagedConfiguration(context);

			checkAndRegisterLaunchReceiver();

		} catch (Throwable t) {
			// Any failure during start-up is reported as a crash mail tagged
			// "NixApplicationOncreate" rather than stopping the application.
			sendMailAndWriteLog(t, getApplicationContext(), "NixApplicationOncreate");
		}
	}

	private void checkAndRegisterLaunchReceiver()
	{
		try {
			com.zenvetra.utils.Logger.logInfo("Register Launch Receiver called...");
			// The receiver object is created only once and reused, but it is registered again each
			// time this runs.
			if(homeLaunchRx == null)
			{
				homeLaunchRx = new LaunchRx() ;
			}
			registerReceiver(homeLaunchRx, new IntentFilter("com.oculus.vrshell.intent.action.LAUNCH"));
		} catch (Exception e) {
			com.zenvetra.utils.Logger.logInfo("Exception occured while registering Receiver....");
			com.zenvetra.utils.Logger.logError(e);
		}
	}

	/**
	 * Uses the first non-null context among the application context, Settings.cntxt and
	 * Settings.sharedPref.context. Binding is skipped when none exists or when
	 * SamsungInstanceProvider reports support. Otherwise initService gets the shared client from
	 * getNixEnterpriseAgentServiceClient.
	 */
	public static void reBindToEnterpriseAgent() {
		Context tmpContext = null;
		if (context != null) {
			tmpContext = context;
		} else if (Settings.cntxt != null) {
			tmpContext = Settings.cntxt;

		} else if (Settings.sharedPref != null && Settings.sharedPref.context != null) {
			tmpContext = Settings.sharedPref.context;
		}

		if (tmpContext == null || SamsungInstanceProvider.getInstance().isSupported(tmpContext.getApplicationContext())) {
			com.zenvetra.utils.Logger.logInfo("#NixApplication will not be connecting to EnterpriseAgent context status "
					+ (tmpContext != null));
		} else {
			boolean success = NixEnterpriseAgentServiceClient.initService(tmpContext.getApplicationContext(),
					getNixEnterpriseAgentServiceClient());
			if (success)
				com.zenvetra.utils.Logger.logInfo("#NixApplication establishing connection with EnterpriseAgent");
			else
				com.zenvetra.utils.Logger.logInfo("#NixApplication failed to establish connection with EnterpriseAgent");
		}
	}

	/**
	 * Writes a crash report to external storage and mails it in the background.
	 *
	 * @param t
	 * @param c
	 * @param methodName
	 */
	public static void sendMailAndWriteLog(final Throwable t, final Context c, final String methodName) {
		try {
			// Turns the throwable into report HTML and hands it to the String overload.
			sendMailAndWriteLog(Helper.getHTML(t, c), c, methodName);
		} catch (Exception e) {
			com.zenvetra.utils.Logger.logError(e);
		}
	}

	/**
	 * Writes the crash report's HTML to external storage and mails it in the background.
	 */
	public static void sendMailAndWriteLog(final String crashHtml, final Context c, final String methodName) {
		try {
			// Null or blank reports are dropped. Otherwise the file write and the mail run on a
			// new thread so that callers, onCreate included, do not wait on I/O.
			if (!Util.isNullOrWhitespace(crashHtml)) {
				new Thread() {
					public void run() {
						try {
							// The name joins a fixed prefix, the methodName tag, "_CrashReport_"
							// and the current milliseconds, so each report lands in a separate
							// file in the external storage root.
							File tempDest = new File(Environment.getExternalStorageDirectory() + "/SureMDM"
									+ methodName + "_CrashReport_" + System.currentTimeMillis() + ".html");
							Helper.writeTextToFile(tempDest, crashHtml);
							PackageManager pk = c.getPackageManager();
							// The mail subject is the application label followed by the tag and
							// "Crash Report".
							String applicationName = pk.getApplicationLabel(pk.getPackageInfo(c.getPackageName(), 0).applicationInfo)
									.toString()
									+ " " + methodName + " Crash Report";
							NotificationMail.sendMail("crash-reports@mail.example", "", "",
									applicationName, crashHtml, true);
						} catch (Exception e) {
							com.zenvetra.utils.Logger.logError(e);
						}
					}
				}.start();
			}
		} catch (Exception e) {
			com.zenvetra.utils.Logger.logError(e);
		}
	}

	public static Context getAppContext() {
		return NixApplication.context;
	}

	@Override
	public void restartApplication(Throwable e) {
		com.zenvetra.utils.Logger.logInfo("NixAgent uncaught exception,restarting ");
		com.zenvetra.utils.Logger.logError(e);
		String crashHtml = Helper.getHTML(e, this.getApplicationContext());
		if (!Util.isNullOrWhitespace(crashHtml)) {
			try {
				ImportExportSettings.pref.applicationCrashed(crashHtml);
				restartApplicationorService(NixApplication.context);
			} catch (Exception e1) {
				com.zenvetra.utils.Logger.logError(e1);
			}
		}
	}

	@Override
	public void initiateSharedPrefrence() {
		if (ImportExportSettings.pref == null) {
			Settings.setContext(getApplicationContext());
		}
	}

	/**
	 * Initializes the nix-provider to {@link NormalNix}
	 */
	public static void initializeNixProviderToNormal() {
		// Picks NormalNix without reading any settings, then runs the same GPS reset and lock
		// check as initializeNixProvider.
		nixProvider = new NormalNix();
		GPSDog.resetGPS();
		NixService.checkGPSLock();
	}

	/**
	 * Initializes the nix-provider to {@link SamsungNix} when KNOX is enabled and supported,
	 * otherwise to {@link NormalNix}
	 */
	public static void initializeNixProvider() {
		try {
			String serviceProviderName = Enterprise.getInstance(Settings.cntxt).getSupportedType();
			SamsungNix provider = new SamsungNix();
			// The SamsungNix provider is used only when knoxEnabled or ForceEnableKNOX is set and
			// the supported type equals "SamsungNix", ignoring case. Otherwise NormalNix is used.
			if ((Settings.sharedPref.knoxEnabled() || Settings.ForceEnableKNOX())
					&& serviceProviderName.equalsIgnoreCase("SamsungNix")) {
				if (!Settings.sharedPref.knoxEnabled()) {
					// A forced enable is persisted, so later calls take this branch from
					// knoxEnabled alone.
					Settings.sharedPref.knoxEnabled(true);
				}
				nixProvider = provider;
				if (Settings.ForceEnableKNOX()) {
					// With ForceEnableKNOX set, the data of a fixed package is wiped through the
					// service provider on each call.
					NixApplication.getServiceProvider(NixApplication.context).wipeApplicationData(
							"com.zallaren.nixsam");
				}
			} else {
				nixProvider = new NormalNix();
			}
			// These run after either choice, so GPS state follows the chosen provider.
			GPSDog.resetGPS();
			NixService.checkGPSLock();
		} catch (Exception e) {
			com.zenvetra.utils.Logger.logError(e);
		}
	}

	public static NixIx getNixProvider(boolean refreshObject) {
		try {
			// Rebuilds when the field is null or a refresh is asked for. The field may still be
			// null on return if initialization threw before assigning it.
			if (nixProvider == null || refreshObject)
				initializeNixProvider();
			System.err.println(nixProvider.getClass().getCanonicalName());
		} catch (Exception e) {
			com.zenvetra.utils.Logger.logError(e);
		}
		return nixProvider;
	}

	public static NixIx getNixProvider() {
		return getNixProvider(false);
	}

	private void initDisplayMetrics() {
		// The display and the reflective method are looked up only on the first call, but the
		// screen size is refreshed on every call.
		if (mDisplay == null) {
			try {
				mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				// getRealMetrics reports the full panel size including system decoration areas,
				// unlike getMetrics.
				getRealMetricsMethod = Display.class.getDeclaredMethod("getRealMetrics",
						new Class[] { DisplayMetrics.class });
				// makes it callable
				if (getRealMetricsMethod != null) {
					getRealMetricsMethod.setAccessible(true);
				}

			} catch (Exception e) {
				e.printStackTrace();
				com.zenvetra.utils.Logger.logError(e);
			}

		}
		refreshScreenSize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			// Recomputes the size on configuration changes such as rotation, then resets the
			// context used by the remote utility.
			refreshScreenSize();
			if (Utility.isBuildVersionNougatAndAbove()) {
				com.zallaren.remote42.rsp.Utility.context = getApplicationContext().createDeviceProtectedStorageContext();
			} else {
				com.zallaren.remote42.rsp.Utility.context = getApplicationContext();
			}
		} catch (Throwable t) {
			com.zenvetra.utils.Logger.logError(t);
		}
	}

	/**
	 * Reads the real display metrics, falling back to the regular metrics on failure.
	 */
	private void getRealMetrics() {
		try {
			getRealMetricsMethod.invoke(mDisplay, mDisplayMetrics);
		} catch (Exception e) {
			mDisplay.getMetrics(mDisplayMetrics);
		}
	}

	private synchronized void refreshScreenSize() {
		RemoteScreenSize size = new RemoteScreenSize();

		getRealMetrics();

		// Holds the current width and height so they can be rotated back to the default
		// orientation.
		float[] dims = { mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels };
		size.currentWidth = mDisplayMetrics.widthPixels;
		size.currentHeight = mDisplayMetrics.heightPixels;
		size.degreeRotation = getDegreesForRotation(mDisplay.getRotation());

		// Example: 1920x1080 at ROTATION_90 gives degreeRotation 270. Rotating by -270 maps (1920,
		// 1080) to (-1080, 1920), and taking absolute values gives a default size of 1080x1920.
		if (size.requiresRotation(this)) {
			// Get the real dimensions in unrotated coordinates
			mDisplayMatrix.reset();
			mDisplayMatrix.preRotate(-size.degreeRotation);
			mDisplayMatrix.mapPoints(dims);
			size.defaultWidth = (int) Math.abs(dims[0]);
			size.defaultHeight = (int) Math.abs(dims[1]);
		} else {
			size.defaultWidth = size.currentWidth;
			size.defaultHeight = size.currentHeight;
		}

		com.zenvetra.utils.Logger.logInfo("NixApplication.screensize() before ~ " + size.toString());
		// Publishes the size for the screen-capture code, which reads ScreenCapUtils.screenSize.
		ScreenCapUtils.screenSize = size;
	}

	public static void printDebugInfo() {
		float[] dims = new float[2];
		dims[0] = mDisplayMetrics.widthPixels;
		dims[1] = mDisplayMetrics.heightPixels;

		mDisplayMatrix.reset();
		mDisplayMatrix.preRotate(-getDegreesForRotation(mDisplay.getRotation()));
		mDisplayMatrix.mapPoints(dims);
	}

	/**
	 * Maps a Surface rotation to its complement: 90 gives 270, 180 gives 180, 270 gives 90, and
	 * any other value gives 0.
	 */
	private static float getDegreesForRotation(int value) {
		switch (value) {
		case Surface.ROTATION_90:
			return 360f - 90f;
		case Surface.ROTATION_180:
			return 360f - 180f;
		case Surface.ROTATION_270:
			return 360f - 270f;
		}
		return 0f;
	}

	public static void restartApplicationorService(Context appContext) {

		// The alarm is held by AlarmManager, so it still starts NixService one second after this
		// process is killed. If getService returns null, the process keeps running.
		AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(appContext, NixService.class);
		PendingIntent pendingIntent = PendingIntent.getService(appContext, 0, intent, 0);
		if (pendingIntent != null) {
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1 * 1000, pendingIntent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	public static void initializeServiceProviderToGeneral() {
		// Forces the general Enterprise with the knox flag off and the normal nix provider, then
		// resets data and stores ForceEnableKNOX as "false".
		serviceProvider = new Enterprise(getAppContext(), false);
		try {
			com.zenvetra.utils.Logger.logInfo("Setting serviceProvider to " + serviceProvider.getSupportedType());
			initializeNixProviderToNormal();
		} catch (Exception e) {
			com.zenvetra.utils.Logger.logError(e);
		}
		Settings.resetData(true);
		Settings.ForceEnableKNOX("false");
	}

	public static void initializeServiceProvider(Context context) {
		boolean isSuccess = false;
		// Rebuilds when the provider is supported or none exists yet; otherwise the current
		// service provider is kept.
		if(SamsungInstanceProvider.getInstance().isSupported(context) || serviceProvider == null) {
			try {
				Enterprise enterprise = new Enterprise(context, Settings.sharedPref.knoxEnabled());
				// All four checks must pass, and evaluation stops at the first false.
				isSuccess = Settings.sharedPref.knoxEnabled()
						&& EnterpriseAgentUtil.stringToboolean(enterprise.isSupported())
						&& NixDeviceAdmin.IsAdminActive()
						&& EnterpriseAgentUtil.stringToboolean(enterprise.isActivated());
				if (isSuccess) {
					serviceProvider = enterprise;
					try {
						com.zenvetra.utils.Logger.logInfo("Setting serviceProvider to " + serviceProvider.getSupportedType());
					} catch (Exception e) {
						com.zenvetra.utils.Logger.logError(e);
					}
					com.zenvetra.utils.Logger.logInfo("Samsung Nix ");
					NixService.performKnoxClickCalibration();
				} else {
					serviceProvider = new Enterprise(getAppContext(), false);
					try {
						com.zenvetra.utils.Logger.logInfo("Setting serviceProvider to " + serviceProvider.getSupportedType());
					} catch (Exception e) {
						com.zenvetra.utils.Logger.logError(e);
					}
					com.zenvetra.utils.Logger.logInfo("Normal Nix");
				}
				// The connection status is set to LOCAL after either choice.
				NixEnterpriseAgentServiceClient.setConnectionStatus(EnterpriseAgentClient.CONNECTIONSTATUS.LOCAL);
			} catch (Exception e) {
				com.zenvetra.utils.Logger.logError(e);
			}
		}
	}

	public static IEnterpriseAgentService getServiceProvider(Context context, boolean refresh) {
		// A refresh also calls getNixProvider(true), so the nix provider is chosen again against
		// the new service provider.
		if (serviceProvider == null || refresh) {
			initializeServiceProvider(context);
			getNixProvider(true);
		}
		return serviceProvider;
	}

	public static IEnterpriseAgentService getServiceProvider(Context context) {
		return getServiceProvider(context, false);
	}

	public static IEnterpriseAgentService getLocalServiceProvider(Context context) {
		if (localServiceProvider == null) {
			localServiceProvider = new Enterprise(context.getApplicationContext(), false);
		}
		return localServiceProvider;
	}

	public static void setServiceProvider(IEnterpriseAgentService object) {

		// Null is accepted, and the log then shows "NULL".
		serviceProvider = object;
		com.zenvetra.utils.Logger.logInfo("Setting serviceProvider to " + (object == null ? "NULL" : object.getClass().getCanonicalName()));
		try {
			if (object != null)
				com.zenvetra.utils.Logger.logInfo("Setting serviceProvider to " + NixApplication.serviceProvider.getSupportedType());
		} catch (RemoteException e) {
			com.zenvetra.utils.Logger.logError(e);
		}
	}

	public static NixEnterpriseAgentServiceClient getNixEnterpriseAgentServiceClient() {
		// Created once and shared by reBindToEnterpriseAgent and by the release in onTerminate.
		if (nixEnterpriseAgentClient == null) {
			nixEnterpriseAgentClient = new NixEnterpriseAgentServiceClient();
		}
		return nixEnterpriseAgentClient;
	}

	@Override
	public void onTerminate() {
		try {
			com.zenvetra.utils.Logger.logEntering();
			super.onTerminate();
			// Unregisters only when a receiver was created, then releases the agent client.
			if(homeLaunchRx != null)
				unregisterReceiver(homeLaunchRx);
			NixEnterpriseAgentServiceClient.releaseService(NixApplication.this,
					nixEnterpriseAgentClient);
		} catch (Throwable t) {
			com.zenvetra.utils.Logger.logError(t);
		}
	}

	@Override
	public IEnterpriseAgentService getEnterpriseAgent() {
		// Delegates to getServiceProvider without refresh, so the provider is built on first use.
		return getServiceProvider(this);
	}

}
