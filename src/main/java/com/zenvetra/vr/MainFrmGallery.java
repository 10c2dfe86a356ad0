package com.zenvetra.vr;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallaren.common.tool.PermissionsHelper;
import com.zallaren.common.tool.PermissionsUtil;
import com.zallaren.common.tool.Util;
import com.zallaren.utility.samsung.SamsungInstanceProvider;
import com.zenvetra.MainFrm;
import com.zenvetra.NixApplication;
import com.zenvetra.NixApplicationBroadcastRegister;
import com.zenvetra.NixDeviceAdmin;
import com.zenvetra.NixService;
import com.zenvetra.Settings;
import com.zenvetra.SureNixVersion;
import com.zenvetra.Utility;
import com.zenvetra.afw.AfwUtility;
import com.zenvetra.db.NixSQLiteConnector;
import com.zenvetra.efss.efssutility.EFSSFileUtility;
import com.zenvetra.mailbox.InboxDatabaseConstants;
import com.zenvetra.send.LongPollThread;
import com.zenvetra.utils.Logger;
import com.zenvetra.vr.database.VRAppTable;

import java.io.File;
import java.util.Arrays;

import org.gearvrf.GVRActivity;
import org.gearvrf.GVRContext;
import org.gearvrf.GVRSceneObject;
import org.gearvrf.IViewEvents;
import org.gearvrf.scene_objects.GVRKeyboardSceneObject;
import org.gearvrf.scene_objects.GVRViewSceneObject;

/**
 * Scene root for the VR home screen: a launcher panel at the origin and, when enabled, a second
 * status panel beside it. The static view fields are null until their layout has been inflated, so
 * any static method called earlier ends in its catch block.
 */
public class MainFrmGallery extends GVRSceneObject {

    private GVRViewSceneObject sureLockViewSceneObject;
    private GVRViewSceneObject nixViewSceneObject;
    public SureLockVRPasswordManager vrPassPrompt;
    public static GVRKeyboardSceneObject mKeyboardSceneObject;
    private static TextView surelock_version;
    private static ImageView nix_logo;
    public static RecyclerView mRecyclerView;
    public static TextView no_app_message;
    public static TextView tv_battery;
    public static ImageView iv_battery;
    private static ScrollView recycler_scroll_view;
    private static LinearLayout sl_ll;
    public static boolean isGrantPermissionCalledFromUI = false;

    public static Button grant_permission;
    public static Button clear_data;
    public static TextView permissiondenied_error;

    public VRWifiManager vrWifi;

    static GVRContext mGvrContext;

    public TextView unread;
    public TextView lastconnected;
    public TextView nextConnected;
    public TextView deviceLabel;
    public TextView connectivityMsg = null;
    public TextView connectionStatus;
    public Button appStore;
    public Button fileStore;
    public ImageView statusImage;
    public Button mail;
    int count = 0;
    long startMillis = 0;

    /**
     * Any failure here is logged, and the object is kept with only the steps that ran before it.
     */
    public MainFrmGallery(GVRContext gvrContext) {
        super(gvrContext);
        try {
            mGvrContext = gvrContext;
            mKeyboardSceneObject = VRKeyboard.buildKeyboard(gvrContext);

            sureLockViewSceneObject = new GVRViewSceneObject(gvrContext, R.layout.surelock_home_screen, new IViewEvents() {

                @Override
                public void onInitView(final GVRViewSceneObject gvrViewSceneObject, final View androidView) {
                    onInitSureLockView(androidView);
                }

                @Override
                public void onStartRendering(final GVRViewSceneObject sceneObject, View androidView) {
                    // Transforms are applied once rendering starts, and the panel is attached to
                    // this scene only at that point.
                    sureLockViewSceneObject.getTransform().setScale(5.f, 5.f, 1.f);
                    sureLockViewSceneObject.getTransform().setPosition(0.0f, 0.0f, 0.0f);
                    sureLockViewSceneObject.getTransform().setRotationByAxis(-10.f, 0.f, 0.f, 0.f);
                    sureLockViewSceneObject.setTextureBufferSize(1024);
                    addChildObject(sureLockViewSceneObject);
                }
            });
            // These steps run later on the GL thread, so vrPassPrompt, vrWifi and the status panel
            // do not exist yet when the constructor returns.
            mGvrContext.runOnGlThread(new Runnable() {
                @Override
                public void run() {
                    vrPassPrompt = new SureLockVRPasswordManager(mGvrContext);
                    showNixUI(mGvrContext);
                    showWifiUI(mGvrContext);
                    showBatteryUI(mGvrContext);
                }
            });
            // This can run before the status panel's views are bound; in that case the mail button
            // is left alone. It runs again once they are bound (onInitNixHomeScreen).
            onResumeOfMainfrm();
        } catch (Throwable exception) {
            Logger.logError(exception);
        }
    } //MainFrmGallery

    private void showWifiUI(GVRContext gvrContext) {
        try {
            if (Settings.sharedPref.shouldShowWifiSettings()) {
                vrWifi = new VRWifiManager(gvrContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text always shows the raw level, while the icon follows the charging state first and then
     * the level. Examples: 80 gives battery_100, 60 gives battery_75, 30 gives battery_50, 15
     * gives battery_25, and 10, 0 or a negative value gives battery_10.
     */
    public static void updateBatteryUI(String chargingStatus, int level) {
        try {
            tv_battery.setText("" + level + "%");
            // Matching ignores case, so "charging" also selects the charging icon. A null status
            // throws after the text is already set.
            if (chargingStatus.equalsIgnoreCase("Charging")) {
                iv_battery.setImageResource(R.drawable.battery_charging);
            } else {
                if (level > 75) {
                    iv_battery.setImageResource(R.drawable.battery_100);
                } else if (level > 50 && level <= 75) {
                    iv_battery.setImageResource(R.drawable.battery_75);
                } else if (level > 25 && level <= 50) {
                    iv_battery.setImageResource(R.drawable.battery_50);
                } else if (level > 10 && level <= 25) {
                    iv_battery.setImageResource(R.drawable.battery_25);
                } else {
                    iv_battery.setImageResource(R.drawable.battery_10);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are looked up on the activity, not on a panel. The null checks keep the battery
     * receiver registered at most once and unregister it only if it exists.
     */
    public void showBatteryUI(GVRContext context) {
        if (context != null) {
            try {
                tv_battery = ((GVRActivity) context.getContext()).findViewById(R.id.tv_battery);
                iv_battery = ((GVRActivity) context.getContext()).findViewById(R.id.iv_battery);
                if (Settings.batteryStatus()) {
                    if (NixApplicationBroadcastRegister.vrBatteryManager == null) {
                        NixApplicationBroadcastRegister.registerVRBatteryReceiver();
                    }
                } else {
                    if (NixApplicationBroadcastRegister.vrBatteryManager != null) {
                        NixApplicationBroadcastRegister.unRegisterVRBatteryReceiver();
                    }
                    iv_battery.setVisibility(View.GONE);
                    tv_battery.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When enabled, a new status panel is built on every call; when disabled, an attached panel is
     * removed. The home-screen refresh runs in both cases.
     */
    public void showNixUI(GVRContext context) {
        if (context != null) {
            try {
                if (Settings.sharedPref.shouldShowNix()) {
                    nixViewSceneObject = new GVRViewSceneObject(context, R.layout.newmain, new IViewEvents() {

                        @Override
                        public void onInitView(final GVRViewSceneObject gvrViewSceneObject, final View androidView) {
                            onInitNixHomeScreen(androidView);
                        }

                        @Override
                        public void onStartRendering(final GVRViewSceneObject sceneObject, View androidView) {
                            nixViewSceneObject.getTransform().setScale(5.f, 5.f, 1.f);
                            // Places the status panel 10 units along x from the launcher panel at
                            // the origin.
                            nixViewSceneObject.getTransform().setPosition(10.f, 0.0f, 0.0f);
                            nixViewSceneObject.getTransform().setRotation(0.7071f, 0.f, -0.5071f, 0.f);
                            addChildObject(nixViewSceneObject);
                        }
                    });
                } else if (nixViewSceneObject != null && nixViewSceneObject.isEnabled()) {
                    removeChildObject(nixViewSceneObject);
                }
                onResumeOfMainfrm();
            } catch (Throwable exception) {
                Logger.logError(exception);
            }
        }

    }

    /**
     * Binds the status panel's views; this runs on inflation, so these fields stay null until
     * then.
     */
    private void onInitNixHomeScreen(View view) {
        try {
            mail = view.findViewById(R.id.mail);
            unread = view.findViewById(R.id.unread);
            connectivityMsg = view.findViewById(R.id.connectivityMsg);
            connectionStatus = view.findViewById(R.id.connectionStatus);
            lastconnected = view.findViewById(R.id.LastConnected);
            nextConnected = view.findViewById(R.id.nextConnected);
            deviceLabel = view.findViewById(R.id.deviceName);
            appStore = view.findViewById(R.id.appStore);
            fileStore = view.findViewById(R.id.fileStore);
            statusImage = view.findViewById(R.id.connection);
            grant_permission = view.findViewById(R.id.grant_permission);
            clear_data = view.findViewById(R.id.clear_data);
            permissiondenied_error = view.findViewById(R.id.permissiondenied_error);

            // Any value other than "true", in any case, hides the inbox controls, and that
            // includes null.
            if (Boolean.parseBoolean(Settings.getInboxEnable())) {
                unread.setVisibility(View.VISIBLE);
                mail.setVisibility(View.VISIBLE);
            } else {
                unread.setVisibility(View.GONE);
                mail.setVisibility(View.GONE);
            }
            TextView nixVersion = view.findViewById(R.id.nixAgentVersion);

            if (Utility.GetVersionString() != null && nixVersion != null) {
                nixVersion.setText(SureNixVersion.preSureNixVersionForSureLock + " " + Utility.GetVersionString());
            }
            MainFrm.getMainFrm().UpdateUI(MainFrm.bLongPollingStarted,
                    MainFrm.bIsOnline);
            // The status panel's views are bound now, so the home-screen refresh can run.
            onResumeOfMainfrm();

            // Setting the visibility of permission denied  buttons and error message
            try {
                // The permission controls are hidden only when every listed permission is granted.
                // If the check throws, they stay visible.
                if (PermissionsUtil.isAllPermissionsGranted(Settings.cntxt, PermissionsUtil.PERMISSIONS)) {
                    grant_permission.setVisibility(View.GONE);
                    clear_data.setVisibility(View.GONE);
                    permissiondenied_error.setVisibility(View.GONE);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            grant_permission.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The request needs both a device and a target SDK of M or later;
                        // otherwise the tap does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionsUtil.getTargetSDKVersion(NixApplication.getAppContext()) >= Build.VERSION_CODES.M) {
                            // Set before the request so it is already true when the result
                            // arrives.
                            isGrantPermissionCalledFromUI = true;
                            ActivityCompat.requestPermissions(MainFrm.getMainFrm(), PermissionsUtil.PERMISSIONS, PermissionsUtil.PERMISSION_ALL);
                        }
                    } catch (Throwable t) {
                        com.zallaren.common.tool.Logger.logError(t);
                    }
                }
            });

            clear_data.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    clearApplicationData();
                }
            });
        }catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * On KitKat and later this wipes the app's data first. On older versions it only starts
     * MainFrm again.
     */
    public void clearApplicationData() {
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            ((ActivityManager) Settings.cntxt.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
        }
        Intent settingsIntent = new Intent(NixApplication.getAppContext(), MainFrm.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NixApplication.getAppContext().startActivity(settingsIntent);
    }

    /**
     * Deletes recursively and returns true only if every file was deleted. A directory's contents
     * are removed, but the directory itself is not. A null file returns true, and any exception
     * returns false.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            try {

                if (file.isDirectory()) {
                    String[] children = file.list();
                    for (int i = 0; i < children.length; i++) {
                        // The recursive call comes first so that one failed child does not stop
                        // the remaining children from being tried.
                        deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                    }
                } else {
                    deletedAll = file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return deletedAll;
    }

    /**
     * Refreshes the status panel and runs setup prompts. While isDeviceForProvisioning is true,
     * only the mail button and the checklist dialog are updated.
     */
    private void onResumeOfMainfrm() {
        try {
            Logger.logEnteringOld();
            // While a password still needs to be set, the mail button is taken over for that and
            // the unread count is hidden. Without the status panel's views only the rest runs.
            if (mail == null || unread == null) {
            } else if (NixDeviceAdmin.shouldShowSetPassword(MainFrm.getMainFrm())) {
                mail.setText("Set Password");
                mail.setVisibility(View.VISIBLE);
                unread.setVisibility(View.INVISIBLE);
            } else {
                mail.setText(MainFrm.getMainFrm().getString(R.string.nix_mail));

                if (Boolean.parseBoolean(Settings.getInboxEnable())) {
                    unread.setVisibility(View.VISIBLE);
                    mail.setVisibility(View.VISIBLE);
                } else {
                    unread.setVisibility(View.GONE);
                    mail.setVisibility(View.GONE);
                }
            }

            if (!MainFrm.isDeviceForProvisioning()) {

                NixApplication.shouldUseManualPopups = Settings.shouldUseManualPopups();

                // Prompts are shown only once setup has reached stage 3 or beyond.
                if (Settings.SetupComplete() >= 3) {
                    if ((NixApplication.shouldUseManualPopups || NixApplication.shouldUseManualPopupsForAdmin || Settings.ForceEnableKNOX())
                            && !NixDeviceAdmin.IsAdminActive() && SamsungInstanceProvider.getInstance().canHaveSpecialPermission(MainFrm.getMainFrm())) {

                        NixApplication.shouldUseManualPopupsForAdmin = false;
                        try {
                            // Closes an admin dialog that is already open so a second one is not
                            // stacked on top of it.
                            if (Util.adminDialog.isShowing()) {
                                Util.adminDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex);
                        }
                        DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                NixDeviceAdmin.EnableAdmin(MainFrm.getMainFrm());
                            }
                        };
                        String[] strings = MainFrm.getMainFrm().getResources().getStringArray(R.array.adminWarningDialogContent);

                        if (!SamsungInstanceProvider.getInstance().isSupported(MainFrm.getMainFrm().getApplicationContext())) {
                            // Drops the last two lines of the warning text when the special
                            // feature is not supported.
                            strings = Arrays.copyOf(strings, strings.length - 2);
                        }

                        Util.showAdminWarningDialog(MainFrm.getMainFrm(), MainFrm.getMainFrm().
                                getString(R.string.nix_suremdmadmin_desc), strings, handler);
                    } else if ((NixApplication.shouldUseManualPopups || NixApplication.shouldUseManualPopupsForKNox || Settings.ForceEnableKNOX())
                            && NixDeviceAdmin.IsAdminActive() && SamsungInstanceProvider.getInstance().canHaveSpecialPermission(MainFrm.getMainFrm())) {
                        // With admin already active, the pending admin and KNOX prompt flags are
                        // cleared without showing anything.
                        NixApplication.shouldUseManualPopupsForKNox = false;
                        NixApplication.shouldUseManualPopupsForAdmin = false;
                    } else if (NixApplication.shouldUseManualPopups && !Settings.sharedPref.samActivationCompleted()) {
                        // Waits for the activation; the next refresh checks again.
                    } else if (NixApplication.shouldUseManualPopups) {
                        // Clears the flag both in stored settings and in memory.
                        Settings.shouldUseManualPopups(false);
                        NixApplication.shouldUseManualPopups = false;
                    }
                }

                // The permissions snackbar needs M or later, prompts not denied, and at least one
                // job that requires permissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.denyPermissionsPrompt()
                        && !Util.isNullOrWhitespace(Settings.permissionsMyJobsRequired())) {
                    PermissionsHelper.showSnackBarView(MainFrm.getMainFrm());
                }

                updateConnectivityTypeUI();


                updateUnReadMsgCount();
                updateLastConnectedUI();
                updateLauncherIcons();


                if (LongPollThread.useGcm()) {
                    // The reachability checks use the network, so they run off the main thread.
                    // Online means connected, the server path answers, and the public ping
                    // answers.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean bIsOnline =
                                    Utility.isNetworkConnected() && Utility.canPingSureMDMServerPath() && Utility.canPingGoogle();
                            // Message 14 is sent only when the online state changes, not on every
                            // refresh.
                            if (NixService.bIsOnline != bIsOnline) {
                                NixService.bIsOnline = bIsOnline;
                                NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 14));
                            }
                        }
                    }).start();
                }
                Logger.logExitingOld();
            }
            // Runs even when provisioning skips the rest of the refresh.
            MainFrm.getMainFrm().showCheckListDialog();
        } catch (Throwable exception) {
            Logger.logError(exception);
        }
    }

    /**
     * Updates the connectivity type message in the UI depending on the configured connection type.
     */
    void updateConnectivityTypeUI() {
        try {
            if (MainFrm.mainFrm != null) {
                MainFrm.mainFrm.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (connectivityMsg != null) {
                            // Connection type 1 is WiFi only and 2 is mobile data only. Any other
                            // value makes the message invisible while keeping its layout space.
                            switch (Settings.getConnectionType()) {
                                case 1:
                                    connectivityMsg.setVisibility(View.VISIBLE);
                                    connectivityMsg.setText("WiFi Only");
                                    break;
                                case 2:
                                    connectivityMsg.setVisibility(View.VISIBLE);
                                    connectivityMsg.setText("Mobile Data Only");
                                    break;
                                default:
                                    connectivityMsg.setVisibility(View.INVISIBLE);
                                    break;
                            }
                        }
                    }
                });
            }
        } catch (Throwable exception) {
            Logger.logError(exception);
        }
    }

    /**
     * Shows the number of inbox rows whose read status is unread; no rows gives " 0 Unread
     * Messages ". Nothing happens until the status panel is bound.
     */
    public void updateUnReadMsgCount() {
        try {
            Logger.logEnteringOld();
            if (MainFrm.mainFrm != null &&
                    unread != null) {
                MainFrm.mainFrm.runOnUiThread(new Runnable() {
                    public void run() {
                        SQLiteDatabase db = null;
                        Cursor cursor = null;
                        try {
                            db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
                            if (db != null) {
                                try {
                                    // The query runs inside the UI runnable. The cursor and
                                    // database are closed in finally, even when the query throws.
                                    cursor = db.query(InboxDatabaseConstants.INBOX_TABLENAME, null, InboxDatabaseConstants.READSTATUS + " = '" + InboxDatabaseConstants.UNREAD + "'", null, null, null, null);
                                    if (cursor != null) {
                                        unread.setText(" " + cursor.getCount() + " Unread Messages ");
                                    }
                                } catch (Exception e) {
                                    Logger.logError(e);
                                }
                            }
                        } finally {
                            Util.closeCursor(cursor);
                            Util.closeDb(db);
                        }
                    }
                });
            }
        } catch (Exception exception) {
            Logger.logError(exception);
        }
        Logger.logExitingOld();
    }

    public void updateLastConnectedUI() {
        try {
            if (MainFrm.mainFrm != null) {
                MainFrm.mainFrm.runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        String connectedTime = Settings.lastHitTime();
                        String nextConnectedTime = Settings.nextHitTime();
                        if (lastconnected != null && nextConnected != null) {
                            // Poll times are shown only when the agent is started, the polling
                            // type is 1, and the push transport is not in use.
                            if (Settings.IsStarted().equalsIgnoreCase("true") && Settings.getPollingType() == 1 && !LongPollThread.useGcm()) {
                                lastconnected.setVisibility(View.VISIBLE);
                                nextConnected.setVisibility(View.VISIBLE);

                                lastconnected.setText(connectedTime);
                                nextConnected.setText(nextConnectedTime);

                            } else {
                                lastconnected.setVisibility(View.GONE);
                                nextConnected.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void updateLauncherIcons() {
        try {
            if (MainFrm.mainFrm != null) {
                MainFrm.mainFrm.runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        // Each store button is shown only when all three conditions hold;
                        // otherwise it is removed from the layout.
                        if (fileStore != null) {
                            fileStore.setVisibility(Settings.stickyByod()
                                    && AfwUtility.isProfileOwnerApp(Settings.cntxt)
                                    && EFSSFileUtility.isEFSSEnabled() ? View.VISIBLE : View.GONE);
                        }

                        if (appStore != null) {
                            appStore.setVisibility(Settings.stickyByod()
                                    && AfwUtility.isProfileOwnerApp(Settings.cntxt)
                                    && EFSSFileUtility.isEASEnabled() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onInitSureLockView(View view) {
        try {
            mRecyclerView = view.findViewById(R.id.recycler_view);
            sl_ll = view.findViewById(R.id.sl_ll);
            nix_logo = view.findViewById(R.id.nix_logo);
            nix_logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Five taps within 3000 ms of the first one open the password prompt. Example:
                    // taps at 0, 500, 1000, 2000 and 2900 ms trigger it, while a tap at 3100 ms
                    // starts a new count at 1. Only the fifth tap triggers; a sixth or later tap
                    // in the same window does nothing.
                    long currentTimeInMillis = System.currentTimeMillis();
                    if (startMillis != 0 && (currentTimeInMillis - startMillis) <= 3000) {
                        count++;
                    } else {
                        startMillis = currentTimeInMillis;
                        count = 1;
                    }
                    if (count == 5) {
                        if (Settings.sharedPref.isKioskInVrEnabled()) {
                            vrPassPrompt.showPasswordPrompt();
                            // The WiFi panel, when built, is removed together with the prompt, so
                            // the prompt is shown alone.
                            if (vrWifi != null) {
                                vrWifi.removeall();
                            }
                        }
                    }
                }
            });
            no_app_message = view.findViewById(R.id.no_app_message);
            // The list of allowed apps is read once when the view is inflated and shown in a grid
            // of three columns.
            AppInfoAdapter appInfoAdapter = new AppInfoAdapter(VRAppTable.getAllowedApps());
            mRecyclerView.setAdapter(appInfoAdapter);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getGVRContext().getContext(), 3);
            mRecyclerView.setLayoutManager(mLayoutManager);

            mRecyclerView.getAdapter().notifyDataSetChanged();
            recycler_scroll_view = view.findViewById(R.id.recycler_scroll_view);
            surelock_version = view.findViewById(R.id.sureLockVersion);
            surelock_version.setText("SureMDM Nix VR Version: " + Settings.cntxt.getPackageManager().getPackageInfo(Settings.cntxt.getPackageName(), 0).versionName);
            applyWallpaperSettings();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if building the drawable throws, and the caller then keeps the current
     * background.
     */
    private static Drawable getImage(String path) {

        Drawable drawable = null;
        try {
            drawable = new BitmapDrawable(Settings.cntxt.getResources(), path);

        } catch (Exception e) {
            Logger.logInfo("Could not fetch drawable...");
            Logger.logError(e);
        }

        return drawable;

    }

    /**
     * A stored path replaces the logo and version text with the image, but only on Jelly Bean or
     * later and only when the file passes the image check. An invalid image leaves the previous
     * background in place. No path restores the default background, logo and version. This needs
     * onInitSureLockView to have run first.
     */
    public static void applyWallpaperSettings() {
        try {
            if (Settings.sharedPref.wallpaperPath() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        if (Util.isValidImageFile(Settings.sharedPref.wallpaperPath())) {
                            Drawable wallpaper = getImage(Settings.sharedPref.wallpaperPath());
                            if (wallpaper != null) {
                                sl_ll.setBackground(wallpaper);
                                nix_logo.setVisibility(View.GONE);
                                surelock_version.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            } else {
                // A resource id of 0 removes the background.
                sl_ll.setBackgroundResource(0);
                nix_logo.setVisibility(View.VISIBLE);
                surelock_version.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
