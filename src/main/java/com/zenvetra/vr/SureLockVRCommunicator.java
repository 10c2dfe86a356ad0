/*
 * Receives broadcast commands for the VR kiosk and applies them. The value in the "command" extra
 * decides the work: updating flags in Settings, rebuilding the allowed-app table, toggling kiosk
 * mode or starting an activity. The allowed-app commands rewrite the vr_app table through
 * prepareDatabaseForAllowedApps, reload AppInfoAdapter's shared list from VRAppTable and ask
 * MainFrm to refresh. setKioskEnabled sets this app as home when enabling and passes the flag to
 * AfwUtility.hideApp for two system packages.
 */
package com.zenvetra.vr;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.zallaren.common.tool.Util;
import com.zenvetra.MainFrm;
import com.zenvetra.NixApplication;
import com.zenvetra.Settings;
import com.zenvetra.afw.AfwUtility;
import com.zenvetra.db.NixSQLiteConnector;
import com.zenvetra.utils.Logger;
import com.zenvetra.vr.database.VRAppTable;
import com.zenvetra.vr.database.VrAppInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class SureLockVRCommunicator extends BroadcastReceiver {

    /**
     * The action is compared ignoring case, and a broadcast with any other action does nothing.
     */
    private static String ACTION_NAME = "com.zallaren.surelock.vr.communicator";
    SharedPreferences sharedpreferences;
    SharedPreferences sPref;
    SharedPreferences.Editor editAppFile;
    SharedPreferences.Editor editSettingsFile;

    /**
     * Preferences and editors for the apps file and the settings file are obtained once for each
     * receiver instance.
     */
    public SureLockVRCommunicator() {
        sharedpreferences = NixApplication.getAppContext().getSharedPreferences(VRAppConstants.APPS_FILE, Context.MODE_PRIVATE);
        editAppFile = sharedpreferences.edit();
        sPref =  NixApplication.getAppContext().getSharedPreferences(VRAppConstants.SETTINGS_FILE, Context.MODE_PRIVATE);
        editSettingsFile = sPref.edit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (intent.getAction().equalsIgnoreCase(ACTION_NAME)) {

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Each command has its own if, compared ignoring case. A value that matches
                    // none of them, or "stopNix", which has an empty body, does nothing.
                    String command = extras.getString("command");
                    if (command != null) {

                        if (command.equalsIgnoreCase("allowedApps")) {
                            Settings.isSingleAppModeEnabled(false);
                            String commaSeparatedPackages = extras.getString("commaSeparatedPackages");
                            // The shared list is cleared and then replaced with what VRAppTable
                            // returns. The adapter then sees only the packages that
                            // prepareDatabaseForAllowedApps actually inserted.
                            AppInfoAdapter.appInfoArrayList.clear();
                            prepareDatabaseForAllowedApps(commaSeparatedPackages);
                            AppInfoAdapter.appInfoArrayList = VRAppTable.getAllowedApps();
                            if (AppInfoAdapter.appInfoArrayList.size() >= 0)
                                MainFrm.notifyAppInfoAdapter();
                        }

                        if (command.equalsIgnoreCase("singleAppMode")) {
                            // Single-app mode reuses the allowed-app path with one package name,
                            // so the table ends up holding at most that package.
                            String singleAppModePackageName = extras.getString("singleAppPackageName");
                            Settings.isSingleAppModeEnabled(true);

                            AppInfoAdapter.appInfoArrayList.clear();
                            prepareDatabaseForAllowedApps(singleAppModePackageName);
                            AppInfoAdapter.appInfoArrayList = VRAppTable.getAllowedApps();
                            if (AppInfoAdapter.appInfoArrayList.size() >= 0)
                                MainFrm.notifyAppInfoAdapter();
                            // Once the table is rebuilt, the chosen app is launched at once
                            // through its launch intent from the package manager.
                            Intent i = Settings.cntxt.getPackageManager().getLaunchIntentForPackage(singleAppModePackageName);
                            // Started outside an activity, so in a task of its own.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Settings.cntxt.startActivity(i);
                        }

                        if (command.equalsIgnoreCase("exitSureLock")) {
                            Settings.isKioskInVrEnabled(false);
                            MainFrm.getMainFrm().finisActivity();
                        }

                        if (command.equalsIgnoreCase("startKiosk")) {
                            Settings.isKioskInVrEnabled(true);
                            // The flag is stored in Settings first and then applied to the device
                            // through setKioskEnabled.
                            setKioskEnabled(true);
                        }

                        if (command.equalsIgnoreCase("disableKiosk")) {
                            Settings.isKioskInVrEnabled(false);
                            setKioskEnabled(false);
                        }

                        if (command.equalsIgnoreCase("launchSureLock")) {
                            // Relaunches this app's own launcher activity; FLAG_ACTIVITY_NEW_TASK
                            // is required because a receiver has no activity task to start from.
                            Intent i = Settings.cntxt.getPackageManager().getLaunchIntentForPackage(Settings.cntxt.getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Settings.cntxt.startActivity(i);
                        }

                        if (command.equalsIgnoreCase("stopNix")) {
                        }

                        if (command.equalsIgnoreCase("disableSingleAppMode")) {
                            Settings.isSingleAppModeEnabled(false);
                            // Same relaunch as "launchSureLock", but through the application
                            // context, after single-app mode is switched off.
                            Intent launchIntent = NixApplication.getAppContext()
                                    .getPackageManager()
                                    .getLaunchIntentForPackage(NixApplication.getAppContext().getPackageName());
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            NixApplication.getAppContext().startActivity(launchIntent);
                        }
                    }
                }

            }

        } catch (Throwable e) {
            // Catching Throwable means any exception or error raised by a command is logged, and
            // the rest of that command's steps are skipped.
            Logger.logError(e);
        }

    }

    /**
     * Replaces the contents of vr_app with one row per listed package, labelled with the label
     * from PackageManager. For example, "a.b,c.d" splits into two names, and each is looked up and
     * inserted unless it is this app's own package. Null or empty input leaves the list empty, so
     * the table is only cleared.
     */
    public static void prepareDatabaseForAllowedApps(String commaSeparatedPackages) {
        ArrayList<String> allowedApps = new ArrayList<>();
        SQLiteDatabase db = null;

        try {
            final PackageManager packageManager = NixApplication.getAppContext().getPackageManager();
            db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();

            /*Get Comma Separated Packages as List*/
            if (commaSeparatedPackages != null) {
                if (commaSeparatedPackages.length() > 0) {
                    // The split does no trimming, so names must be separated by bare commas; a
                    // space would stay part of the package name.
                    allowedApps = new ArrayList<String>(Arrays.asList(commaSeparatedPackages.split(",")));
                }
            }

            // All old rows are deleted before any insert, so if the loop fails partway the table
            // holds only the rows inserted so far.
            VRAppTable.deleteAllRowsFromTable(db);

            for (int i = 0; i < allowedApps.size(); i++) {
                // Each package has its own try, so a package whose lookup throws (for example, one
                // that is not installed) is logged and skipped while the rest are still inserted.
                try {
                    // This app's own package is skipped, so it never becomes an allowed-app entry.
                    if(!allowedApps.get(i).equalsIgnoreCase(NixApplication.getAppContext().getPackageName())) {
                        VrAppInfo vrAppInfo = new VrAppInfo(
                                packageManager.getApplicationInfo(allowedApps.get(i), 0).loadLabel(packageManager).toString(),
                                allowedApps.get(i));
                        ContentValues allowedApp = VRAppTable.setContentValues(vrAppInfo);
                        db.insert("vr_app", null, allowedApp);
                    }
                } catch (Throwable e) {
                    Logger.logError(e);
                }

            }
        } catch (Throwable e) {
            Logger.logError(e);
        } finally {
            // The database is closed in finally on both the success path and the failure path.
            Util.closeDb(db);
        }
    }

    /**
     * Enabling first makes this app the home app and then passes true to hideApp for both
     * packages. Disabling skips the home step and passes false for both.
     */
    public static void setKioskEnabled(boolean enable) {
        if (enable) {
            AfwUtility.setNixAsHome();
        }
        AfwUtility.hideApp("com.oculus.vrshell", enable);
        AfwUtility.hideApp("com.oculus.os.vrbrowserlauncher", enable);
    }
}
