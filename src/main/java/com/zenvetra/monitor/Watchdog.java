/*
 * Runs one background polling thread that relaunches an allowed app while kiosk-in-VR is enabled.
 * The static thread field holds the current instance; startMonitering creates and starts one or
 * refreshes a running one, and stopMonitering clears its flag, joins it and nulls the field. Every
 * 800 ms run reads the top activity, from usage events when usage access is granted or from
 * running processes otherwise, relaunches the allowed package when another app is on top, and may
 * close system dialogs. The loop ends when the flag drops, the screen goes off, kiosk-in-VR is
 * off, or thread no longer refers to that instance.
 */
package com.zenvetra.monitor;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.zallaren.common.tool.Util;
import com.zenvetra.ApplicationFrm;
import com.zenvetra.Common;
import com.zenvetra.InstalledApplications;
import com.zenvetra.NixApplication;
import com.zenvetra.NixService;
import com.zenvetra.Serializer;
import com.zenvetra.Settings;
import com.zenvetra.Utility;
import com.zenvetra.blockchildwindow.BlockChildWindowsDataBaseHelper;
import com.zenvetra.db.NixSQLiteConnector;
import com.zenvetra.utils.Logger;
import com.zenvetra.vr.AppInfoAdapter;

import java.util.HashSet;
import java.util.List;

public class Watchdog extends Thread {
	
	/**
	 * Each loop pass checks this == thread, so replacing or nulling the field ends an older
	 * instance's loop at its next pass.
	 */
	private static volatile Watchdog thread;

	/**
	 * Sleep between passes in milliseconds; the sleep sits in finally, so failing passes wait too.
	 */
	private static int POOLING_INTERVAL = 800 ;
	private volatile boolean keepRunning = true;
	/**
	 * True only while run is inside its loop; isRunning() also requires the thread to be alive.
	 */
	private volatile boolean isRunning = false;
	/**
	 * Guarded by its own monitor in refreshAppList; stopThread interrupts the sleep only when it
	 * is empty.
	 */
	private final HashSet<String> appList = new HashSet<String>();
	private final HashSet<String> homeApps;
	private Boolean isWhiteList = true;
	private static final String lockScreen = ApplicationFrm.class.getPackage().getName() + "."+ ApplicationFrm.class.getSimpleName(); 
	private String lastAppLaunched = "<NONE>";
	private long blockChildWindowCount = 0;

	/** Version 5.0 and more.*/
    private static UsageStatsManager   mUsageStatsManager;
    /**
     * Shared by all instances; each constructor overwrites it, and initUsageStatsManager fills it
     * from Settings.cntxt or the application context when it is null.
     */
    private static ActivityManager activityManager;


	/**
	 * Copies the given list into the set, so later changes to the caller's list have no effect; a
	 * null list leaves it empty.
	 */
	private Watchdog(List<String> appList, boolean isWhiteList) {
		setName("WatchDog");
		Logger.logEnteringOld();
		this.appList.clear();
		if (appList != null) {
			this.appList.addAll(appList);
		}
		this.isWhiteList = isWhiteList;
		activityManager = (ActivityManager) NixApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		setPriority(MIN_PRIORITY);
		this.homeApps = Common.getAllHomeApps();
		initUsageStatsManager();
		try {
			blockChildWindowCount = BlockChildWindowsDataBaseHelper.getCount(NixSQLiteConnector.getSqlConnector().getWritableDatabase());
		} catch (Exception e) {
			Logger.logError(e);
		}
		Logger.logExitingOld();
	}
	/**
	 * Returns whether mUsageStatsManager is set. It is cleared when usage access is off, or before
	 * Lollipop when more than two processes are listed, and is otherwise created once. If
	 * activityManager is still null the call throws, is logged, and the earlier manager state is
	 * returned.
	 */
	private static boolean initUsageStatsManager() {
		
		try {
			if(activityManager == null)
			{
				if(Settings.cntxt != null)
					activityManager = (ActivityManager) Settings.cntxt.getSystemService(Context.ACTIVITY_SERVICE);
				else if(NixApplication.getAppContext() != null)
					activityManager = (ActivityManager) NixApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
			}

			List<ActivityManager.RunningAppProcessInfo> taskInfo = activityManager.getRunningAppProcesses();

			if( (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && taskInfo.size() > 2) || !Utility.isUsageAccessSettingsEnabled(NixApplication.getAppContext()) ){
				mUsageStatsManager = null;
			}else if (mUsageStatsManager == null) {
				mUsageStatsManager = (UsageStatsManager)NixApplication.getAppContext().getSystemService(Context.USAGE_STATS_SERVICE);
			}
		}
		catch (Exception e) {
			Logger.logError(e);
		}
		
		return mUsageStatsManager != null;
		
	}
	
	/**
	 * A running watchdog keeps its thread and only gets the new list and home apps; otherwise a
	 * new instance replaces the field.
	 */
	public static void startMonitering(List<String> appList, boolean isWhiteList) {
		Logger.logEnteringOld();
		if ((thread == null) || !isRunning()) {
			thread = new Watchdog(appList, isWhiteList);
			thread.start();
		} else {
			thread.refreshAppList(appList, isWhiteList);
		}
		Logger.logExitingOld();
	}

	/**
	 * With forceStart a new instance is created even while one runs; the old one is not stopped
	 * here but leaves its loop because it is no longer thread. The app list is loaded once from
	 * Settings as Base64-decoded serialized data; if that fails it stays null and the watchdog
	 * gets an empty list.
	 */
	public static void startMonitering(boolean forceStart) {
		Logger.logEnteringOld();
		if (thread == null || !isRunning() || forceStart) {
			try {
				if(InstalledApplications.ofInterestApps == null) {
					String value = Settings.OfInterestAppList();
						try {
							InstalledApplications.ofInterestApps = (List) Serializer.deserializeObject(Base64.decode(value, Base64.DEFAULT));
						} catch (Exception e) {
							// the stored list could not be read; it stays unset
						}
						
				}
			} catch (Throwable e) {
				Logger.logError(e);
			}
			
			thread = new Watchdog(InstalledApplications.ofInterestApps, true);
			thread.start();
		} 
		Logger.logExitingOld();
	}

	public static void stopMonitering() {
		stopMonitering(false);
	}

	public static void stopMonitering(boolean forceStop) {
		Logger.logEnteringOld();
		if (thread != null) {
			// When called from inside run(), join waits the full 3000 ms because the thread is
			// still alive. Setting thread to null then ends the loop, unless another watchdog was
			// started meanwhile.
			if (isRunning() || forceStop) {
				Watchdog stopping = thread;
				stopping.stopThread();
				try {
					stopping.join(3000);
					if (thread == stopping)
						thread = null;
					Logger.logInfoOld("WatchDog thread is terminated...");
				} catch (Exception ex) {
					Logger.logError(ex);
				}
			}
		}
		Logger.logExitingOld();
	}

	@Override
	public void run() {
		Logger.logEnteringOld();
		isRunning = true;

		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			ActivityInfo activityInfo = NixApplication.getAppContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		} catch (Exception ex) {
			Logger.logError(ex);
		}

		try {
			while (keepRunning && thread != null && this == thread) {
				try {
					// A missing PowerManager counts as screen on. Screen off or kiosk-in-VR off
					// calls stopMonitering(true) from this thread, which waits out the join
					// timeout and then leaves the loop after the next sleep.
					if (NixService.getPowerManager() == null || NixService.getPowerManager().isScreenOn()) {
						if (Settings.sharedPref.isKioskInVrEnabled()) {
							ComponentName taskInfo = getTopActivity(activityManager);
	                        if (taskInfo != null) {
	                            String topPackageName = taskInfo.getPackageName();

								// Defaults to this app's package; in single-app mode with exactly
								// one app in appInfoArrayList, that app is the one relaunched.
								String allowedPackageNameButRunYourPackage = NixApplication.getAppContext().getPackageName();
		                        if (Settings.sharedPref.isSingleAppModeEnabled() && AppInfoAdapter.appInfoArrayList.size() == 1) {
		                            allowedPackageNameButRunYourPackage = AppInfoAdapter.appInfoArrayList.get(0).getPackageName();
		                        }
		                        // Relaunching needs usage access; the launch intent is null for a
		                        // package without a launcher activity, and the resulting exception
		                        // is caught and printed.
		                        if (Utility.isUsageAccessSettingsEnabled(Settings.cntxt) && !isAllowedPackageRunning(topPackageName, allowedPackageNameButRunYourPackage)) {
									try {
										Intent allowedPackageIntent = NixApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(allowedPackageNameButRunYourPackage);
										allowedPackageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										NixApplication.getAppContext().startActivity(allowedPackageIntent);
									} catch (Throwable t) {
										t.printStackTrace();
									}
								}
	                        }

							try {
								if(Settings.closeSystemDialogs()) {
									Util.closeSystemDialogs(Settings.cntxt);
								}
							} catch (Exception e) {
								Logger.logError(e);
							}
						} else {
							stopMonitering(true);
						}
					}else{
						stopMonitering(true);
					}
				} catch (Exception ex) {
					Logger.logError(ex);
				} finally {
					try {
						Thread.sleep(POOLING_INTERVAL);
					} catch (InterruptedException ex) {
						Logger.logInfoOld("Hi... I'm awake...");
					}
				}
			}
		} catch (Throwable ex) {
			Logger.logError(ex);
		} finally {
			// Cleared in finally so isRunning() reports false even when the loop ends by a
			// Throwable.
			isRunning = false;
		}
		Logger.logExitingOld();
	}

	/**
	 * Interrupting cuts the current sleep short; with a non-empty list the loop only notices the
	 * flag after its sleep of up to 800 ms.
	 */
	public void stopThread() {
		keepRunning = false;
		if (appList.size() == 0) {
			this.interrupt();
		}
	}

	public static boolean isRunning() {
		if (thread == null) {
			return false;
		} else {
			return thread.isRunning && thread.isAlive();
		}
	}

	/**
	 * Runs on the caller's thread under the appList monitor; the interrupt wakes the poller, which
	 * logs it and goes on with the next pass.
	 */
	private void refreshAppList(List<String> appList, boolean isWhiteList) {
		Logger.logEnteringOld();
		synchronized (this.appList) {
			this.appList.clear();
			if (appList != null) {
				this.appList.addAll(appList);
			}
			this.isWhiteList = isWhiteList;
			homeApps.clear();
			homeApps.addAll(Common.getAllHomeApps());
			this.interrupt();
		}
		Logger.logExitingOld();
	}

	public static ComponentName getTopActivity(ActivityManager activityManager) {
		return getTopActivity(activityManager, false);
	}
	
	/**
	 * Before Lollipop it reads the top task. Later it uses usage events when initUsageStatsManager
	 * succeeds; otherwise, unless isFirstCall, it maps the foreground process package to its
	 * launch component, or to a component with an empty class name when there is none. Errors are
	 * logged and give null, as does isFirstCall without usage access.
	 */
	public static ComponentName getTopActivity(ActivityManager activityManager, boolean isFirstCall) {
        ComponentName topActivity = null;
        try
        {
	            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
	                topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
	            } else {
                    //launching any app or switching back from another app may be used with this.
                    if (initUsageStatsManager()) {
                        topActivity = getTopPackageNameFromMarshMallowOnwards(NixApplication.getAppContext());//gives name of the activity
                    } else if (!isFirstCall) {
                        List<ActivityManager.RunningAppProcessInfo> taskInfo = activityManager.getRunningAppProcesses();
                        //IT GIVES PACKAGENAME OF LAST USED APP(switching back) , NOT THE CURRENT RUNNING ACTIVITY NAME
                        String packageName = getTopPackageNameForKitkatTillLolipop511(NixApplication.getAppContext(), taskInfo); //gives package name of last used
                        Intent intent = NixApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
                        if (intent !=  null && intent.getComponent() != null) {
                            topActivity = intent.getComponent();
                        } else {
                            topActivity = new ComponentName(packageName, "");
                        }
                    }

	            }
	 		
        } catch (Exception e) {
        	Logger.logError(e);
        }
        return topActivity;
	}
	
	
	/**
	 * Returns the first package of the first process with foreground importance, or an empty
	 * string when no process has it.
	 */
	public static String getTopPackageNameForKitkatTillLolipop511(Context ctx, List<ActivityManager.RunningAppProcessInfo> mRunningProcesses) {
		for (int i=0; i < mRunningProcesses.size(); i++) {
			if (mRunningProcesses.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return mRunningProcesses.get(i).pkgList[0];
		}
		return "";
	}
	
	/**
	 * getTopActivity calls this only after initUsageStatsManager returns true. It scans events
	 * from the last 10 seconds, or the last hour if those are empty, and keeps the last
	 * MOVE_TO_FOREGROUND seen; for example, A 8 s ago and B 3 s ago gives B. An event with a blank
	 * class name yields null.
	 */
	public static ComponentName getTopPackageNameFromMarshMallowOnwards(Context ctx) {

		ComponentName mForegroundActivity = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			UsageEvents result = mUsageStatsManager.queryEvents(System.currentTimeMillis() - (10 * 1000), System.currentTimeMillis());
			UsageEvents.Event usageEvent = null;
			if(result!= null) {
				if(!result.hasNextEvent() ) {
					result = mUsageStatsManager.queryEvents(System.currentTimeMillis() - (60 * 60 * 1000), System.currentTimeMillis());
				}
				while (result.hasNextEvent()) {
					UsageEvents.Event event = new UsageEvents.Event();
					result.getNextEvent(event);
					if(event != null) {
						if(event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
							usageEvent = event;
						}
					}

				}  
			}
			
			if(usageEvent != null && !Util.isNullOrWhitespace(usageEvent.getClassName()))
				mForegroundActivity = new ComponentName(usageEvent.getPackageName(), usageEvent.getClassName());
		}
        return mForegroundActivity;
	}


	/**
	 * This method is used to check whether the package name currently running is in allowed applications list or not.
	 * If that app on the top of the screen is the one in the list or if it is running the allowed package then this will
	 * return true, meaning that allowed package is currently running.
	 * @param currentApp							:		The App which is currently running in top
	 * @param allowedPackageNameButRunYourPackage	:		The package which we will be running
	 * @return	true or false
	 */
	public boolean isAllowedPackageRunning(String currentApp, String allowedPackageNameButRunYourPackage) {
		String packageName = NixApplication.getAppContext().getPackageName();

		//FOR PERMISSION
		if(currentApp.equalsIgnoreCase("com.android.packageinstaller") && !Settings.sharedPref.isAllPermissionsGranted()){
			return true;
		}else{
			if (currentApp.equalsIgnoreCase(allowedPackageNameButRunYourPackage)) {
				return true;
			} else {
				// Comparisons ignore case. The clearactivity and own-package checks sit inside the
				// loop, so with an empty appInfoArrayList only the installer and allowed-package
				// checks can return true.
				for (int i = 0; i < AppInfoAdapter.appInfoArrayList.size(); i++) {
					if (currentApp.equalsIgnoreCase("com.oculus.os.clearactivity")) {
						return true;
					}
					if ((!Settings.sharedPref.isSingleAppModeEnabled() && currentApp.equalsIgnoreCase(packageName)) ||
							AppInfoAdapter.appInfoArrayList.size() > 0 && currentApp.equalsIgnoreCase(AppInfoAdapter.appInfoArrayList.get(i).getPackageName())) {
						return true;
					}
				}
				Logger.logInfo("inside isAllowedPackageRunning():on-top package name:"+currentApp);
				return false;
			}
		}
	}
}
