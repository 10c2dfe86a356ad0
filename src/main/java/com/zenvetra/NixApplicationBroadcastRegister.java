/*
 * Keeps one process-wide, runtime-registered instance of each broadcast receiver it manages, so
 * that each receiver can be turned on and off by itself or together with the rest. For each
 * receiver there is a static field and a register/unregister pair. The register method builds the
 * receiver and attaches it with an IntentFilter only while the field is null. The unregister
 * method detaches it and sets the field back to null. The two bulk methods at the end run every
 * pair except the battery one, so a service can attach its listeners in one call and drop them in
 * another.
 */
package com.zenvetra;

import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.zallaren.common.tool.Logger;
import com.zenvetra.compliancejob.SimChangeReceiver;
import com.zenvetra.enterpriseagentclient.NixEnterpriseAgentUpdate;
import com.zenvetra.geofencing.GpsProviderChangeReceiver;
import com.zenvetra.migrate.NixCommandReceiver;
import com.zenvetra.monitor.PackageChangeReceiver;
import com.zenvetra.monitor.WatchDogScreenOnOffRecevier;
import com.zenvetra.sureprotect.service.AppInstallListener;
import com.zenvetra.thirdpartysettings.ThirdPartySettingsInstallReceiver;
import com.zenvetra.vr.SureLockVRCommunicator;
import com.zenvetra.vr.VRBatteryManager;

/**
 * All state here is static and no lock guards it. The null check and the assignment in each
 * register method are separate steps, so the one-receiver-per-field rule holds only when calls to
 * the same pair do not overlap across threads.
 */
public class NixApplicationBroadcastRegister {


    /**
     * The register and unregister methods below keep each field non-null only while its receiver
     * is attached. A second register call therefore never attaches a second copy. A second
     * unregister call never passes the platform an unknown receiver, which unregisterReceiver
     * rejects with IllegalArgumentException.
     */
    public static NixCommandReceiver nixCommandReceiver;
    public static MobileConnectivityReceiver mobileConnectivityReceiver;
    public static NixEnterpriseAgentUpdate nixEnterpriseAgentUpdate;
    public static WifiBroadCastReceiver wifiBroadCastReceiver;
    public static ThirdPartySettingsInstallReceiver thirdPartySettingsInstallReceiver;
    public static SimChangeReceiver simChangeReceiver;
    public static RebootReceiver rebootReceiver;
    public static TimeChangeReceiver timeChangeReceiver;
    public static PackageChangeReceiver packageChangeReceiver;
    public static WakeAlarm wakeAlarm;
    public static VRBatteryManager vrBatteryManager;
    public static AppMessageReceiver appMessageReceiver;
    public static NixCommunicator nixCommunicator;
    public static AnalyticsReceiver analyticsReceiver;
    public static MDMHandshakeReceiver mdmHandshakeReceiver;
    public static GpsProviderChangeReceiver gpsProviderChangeReceiver;
    public static AppInstallListener appInstallListener;
    public static UnlockBootReceiver unlockBootReceiver;
    public static OnUpgradeReciever onUpgradeReciever;
    public static WatchDogScreenOnOffRecevier watchDogScreenOnOffRecevier;
    public static SureLockVRCommunicator sureLockVRCommunicator;
    // Signature permission that apps must hold to send the agent commands and messages.
    public static final String SENDER_PERMISSION = "com.zenvetra.permission.COMMUNICATE";



    /**
     * Both halves of this pair go through Settings.cntxt.getApplicationContext(). The registration
     * is tied to the application context rather than to the component behind Settings.cntxt.
     */
    public static void registerVRBatteryReceiver() {
        if ( vrBatteryManager == null) {
            vrBatteryManager = new VRBatteryManager();
            // ACTION_BATTERY_CHANGED is a sticky broadcast. On registration the platform hands the
            // last battery intent to the receiver at once, so the receiver sees the current level
            // without waiting for it to change. The intent that registerReceiver returns is
            // dropped here.
            Settings.cntxt.getApplicationContext().registerReceiver(vrBatteryManager,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        }
    }

    /**
     * Neither bulk method calls this pair, so this receiver stays attached through
     * unregisterRecieversFromNixService until this method runs.
     */
    public static void unRegisterVRBatteryReceiver() {
        if (vrBatteryManager != null) {
            Settings.cntxt.getApplicationContext().unregisterReceiver(vrBatteryManager);
            vrBatteryManager = null;
        }
    }

    public static void registerNixCommandReciever() {

        if (nixCommandReceiver == null) {
            nixCommandReceiver = new NixCommandReceiver();
            IntentFilter specificIntent = new IntentFilter("com.zallaren.suremdm.NixCommand");
            // Passing SENDER_PERMISSION as the broadcast permission makes the platform drop any
            // broadcast whose sender lacks it before onReceive runs. The null scheduler runs
            // onReceive on the main thread.
            NixApplication.getAppContext().registerReceiver(nixCommandReceiver, specificIntent, SENDER_PERMISSION, null);
        }
    }


    public static void unregisterNixCommandReciever() {
        if (nixCommandReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(nixCommandReceiver);
            nixCommandReceiver = null;
        }
    }

    /**
     * This filter matches only changes of the Wi-Fi radio state, such as enabling and disabling,
     * not joining or leaving a network. Network changes arrive through MobileConnectivityReceiver.
     */
    public static void registerWifiBroadCastReceiver() {

        if (wifiBroadCastReceiver == null) {
            Logger.logInfo("Prevent Suspend : inside registerWifiBroadCastReceiver");
            wifiBroadCastReceiver = new WifiBroadCastReceiver();
            IntentFilter specificIntent = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            NixApplication.getAppContext().registerReceiver(wifiBroadCastReceiver, specificIntent);
        }

    }

    public static void unregisterWifiBroadCastReceiver() {

        if (wifiBroadCastReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(wifiBroadCastReceiver);
            wifiBroadCastReceiver = null;
        }

    }

    public static void registerTimeChangeReceiver() {

        if (timeChangeReceiver == null) {
            Logger.logInfo("Prevent Suspend : inside registerTimeChangeReceiver");
            timeChangeReceiver = new TimeChangeReceiver();
            // One receiver serves three actions: a time-zone switch, the clock being set, and the
            // date rolling over. It is called for any of them and has to read the intent's action
            // to know which one fired.
            IntentFilter timeChangefilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            timeChangefilter.addAction(Intent.ACTION_TIME_CHANGED);
            timeChangefilter.addAction(Intent.ACTION_DATE_CHANGED);
            NixApplication.getAppContext().registerReceiver(timeChangeReceiver, timeChangefilter);
        }
    }

    public static void unregisterTimeChangeReceiver() {

        if (timeChangeReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(timeChangeReceiver);
            timeChangeReceiver = null;
        }
    }

    /**
     * Adding an app, removing an app and replacing an app all reach this one receiver. For
     * example, updating an app that is already installed sends REMOVED and ADDED with
     * EXTRA_REPLACING set, then REPLACED, so one update calls this receiver three times.
     */
    public static void registerPackageChangeReceiver() {

        if (packageChangeReceiver == null) {
            Logger.logInfo("Prevent Suspend : inside registerThirdPartySettingsInstallReceiver");
            packageChangeReceiver = new PackageChangeReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry the package name as package: URI data. A filter that lists
            // actions but no data scheme does not match intents that have data, so without this
            // line the receiver would never be called.
            intentFilter.addDataScheme("package");
            NixApplication.getAppContext().registerReceiver(packageChangeReceiver, intentFilter);
        }
    }

    public static void unregisterPackageChangeReceiver() {

        if (packageChangeReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(packageChangeReceiver);
            packageChangeReceiver = null;
        }
    }

    /**
     * This receiver, PackageChangeReceiver, NixEnterpriseAgentUpdate and AppInstallListener all
     * match ACTION_PACKAGE_ADDED. The platform delivers such a broadcast to every matching
     * receiver in no fixed order, so none of them can count on another having run first.
     */
    public static void registerThirdPartySettingsInstallReceiver() {

        if (thirdPartySettingsInstallReceiver == null) {
            Logger.logInfo("Prevent Suspend : inside registerThirdPartySettingsInstallReceiver");
            thirdPartySettingsInstallReceiver = new ThirdPartySettingsInstallReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // The package scheme rule applies here as well. This filter takes only additions, so
            // removals never reach this receiver, and a replacement reaches it only through its
            // ADDED broadcast.
            intentFilter.addDataScheme("package");
            NixApplication.getAppContext().registerReceiver(thirdPartySettingsInstallReceiver, intentFilter);
        }
    }

    public static void unregisterThirdPartySettingsInstallReceiver() {

        if (thirdPartySettingsInstallReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(thirdPartySettingsInstallReceiver);
            thirdPartySettingsInstallReceiver = null;
        }
    }

    /**
     * A reboot and a power-off both go to the same receiver, which tells them apart by the
     * intent's action.
     */
    public static void registerRebootReceiver() {

        if (rebootReceiver == null) {
            Logger.logInfo("Prevent Suspend : inside registerRebootReceiver");
            rebootReceiver = new RebootReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_REBOOT);
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            NixApplication.getAppContext().registerReceiver(rebootReceiver, intentFilter);
        }
    }

    public static void unregisterRebootReceiver() {

        if (rebootReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(rebootReceiver);
            rebootReceiver = null;
        }
    }

    public static void registerNixEnterpriseAgentUpdate() {

        if (nixEnterpriseAgentUpdate == null) {
            Logger.logInfo("Prevent Suspend : inside register nixEnterpriseAgentUpdate");
            nixEnterpriseAgentUpdate = new NixEnterpriseAgentUpdate();
            final IntentFilter componentChange = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Matching both actions means an update arrives twice: once as ADDED with
            // EXTRA_REPLACING set, then as REPLACED. A first install arrives once, as ADDED alone.
            componentChange.addAction(Intent.ACTION_PACKAGE_REPLACED);
            componentChange.addDataScheme("package");
            NixApplication.getAppContext().registerReceiver(nixEnterpriseAgentUpdate, componentChange);
        }
    }

    public static void unregisterNixEnterpriseAgentUpdate() {

        if (nixEnterpriseAgentUpdate != null) {
            NixApplication.getAppContext().unregisterReceiver(nixEnterpriseAgentUpdate);
            nixEnterpriseAgentUpdate = null;
        }
    }

    /**
     * CONNECTIVITY_ACTION fires on any change of the default network, Wi-Fi included, not only on
     * mobile data changes.
     */
    public static void registerMobileConnectivityReceiver() {

        if (mobileConnectivityReceiver == null) {
            Logger.logInfo("Prevent Suspend : inside register mobileConnectivityReceiver");
            mobileConnectivityReceiver = new MobileConnectivityReceiver();
            NixApplication.getAppContext().registerReceiver(mobileConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unregisterMobileConnectivityReceiver() {

        if (mobileConnectivityReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(mobileConnectivityReceiver);
            mobileConnectivityReceiver = null;
        }
    }



    public static void registerWakeAlarm() {

        if (wakeAlarm == null) {
            Logger.logInfo("Prevent Suspend : inside register wakeAlarm");
            wakeAlarm = new WakeAlarm();
            // No system broadcast uses this action, so the receiver runs only when some sender
            // broadcasts this exact action string.
            NixApplication.getAppContext().registerReceiver(wakeAlarm, new IntentFilter("com.zenvetra.WakeAlarm"));
        }
    }


    public static void unregisterWakeAlarm() {

        if (wakeAlarm != null) {
            NixApplication.getAppContext().unregisterReceiver(wakeAlarm);
            wakeAlarm = null;
        }
    }

    public static void registerSimChangeReceiver() {

        if (simChangeReceiver == null) {
            Logger.logInfo("Prevent Suspend : inside registerSimChangeReceiver");
            simChangeReceiver = new SimChangeReceiver();
            // The action is written as a string literal because the SDK offers no public constant
            // for it.
            IntentFilter simChange = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
            NixApplication.getAppContext().registerReceiver(simChangeReceiver, simChange);
        }
    }

    public static void unregisterSimChangeReceiver() {

        if (simChangeReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(simChangeReceiver);
            simChangeReceiver = null;
        }
    }

    /**
     * Here too the null check is what stops a second call from attaching another instance, which
     * would handle every message twice.
     */
    public static void registerAppMessageReceiver() {

        if (appMessageReceiver == null) {
            Logger.logInfo("Prevent Suspend : inside registerAppMessageReceiver");
            appMessageReceiver = new AppMessageReceiver();
            IntentFilter specificIntent = new IntentFilter("com.zenvetra.AppMessageReceiver");
            NixApplication.getAppContext().registerReceiver(appMessageReceiver, specificIntent);
        }
    }

    public static void unregisterAppMessageReceiver() {

        if (appMessageReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(appMessageReceiver);
            appMessageReceiver = null;
        }
    }


    public static void registerNixCommunicatorReceiver() {

        if (nixCommunicator == null) {
            Logger.logInfo("Prevent Suspend : inside register nixCommunicator");
            nixCommunicator = new NixCommunicator();
            IntentFilter specificIntent = new IntentFilter("com.zenvetra.COMMUNICATOR");
            // This is the same sender check as the command receiver: broadcasts from apps without
            // SENDER_PERMISSION are dropped before they reach onReceive.
            NixApplication.getAppContext().registerReceiver(nixCommunicator, specificIntent, SENDER_PERMISSION, null);
        }
    }

    public static void unregisterNixCommunicatorReceiver() {

        if (nixCommunicator != null) {
            NixApplication.getAppContext().unregisterReceiver(nixCommunicator);
            nixCommunicator = null;
        }
    }

    public static void registerMDMHandshakeReceiver() {

        if (mdmHandshakeReceiver == null) {
            Logger.logInfo("Prevent Suspend : inside register MDMHandshakeReceiver");
            mdmHandshakeReceiver = new MDMHandshakeReceiver();
            IntentFilter specificIntent = new IntentFilter("com.zenvetra.mdmHandshake");
            // The handshake action is guarded by the same sender permission, and onReceive runs on
            // the main thread because the scheduler is null.
            NixApplication.getAppContext().registerReceiver(mdmHandshakeReceiver, specificIntent, SENDER_PERMISSION, null);
        }
    }

    public static void unregisterMDMHandshakeReceiver() {

        if (mdmHandshakeReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(mdmHandshakeReceiver);
            mdmHandshakeReceiver = null;
        }
    }

    public static void registerAnalyticsReceiver() {

        if (analyticsReceiver == null) {
            Logger.logInfo("Prevent Suspend : inside register AnalyticsReceiver");
            analyticsReceiver = new AnalyticsReceiver();
            // The filter starts empty and gets four actions added one by one. Any of the four
            // reaches the same AnalyticsReceiver, which has to branch on the action to know which
            // source sent it.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zallaren.nix.surelockanalytics");
            filter.addAction("com.zallaren.nix.surefoxanalytics");
            filter.addAction("com.zallaren.nix.surevideoanalytics");
            filter.addAction("com.zallaren.nix.analytics");

            NixApplication.getAppContext().registerReceiver(analyticsReceiver, filter);
        }
    }

    public static void unregisterAnalyticsReceiver() {

        if (analyticsReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(analyticsReceiver);
            analyticsReceiver = null;
        }
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, never ones declared
     * in the manifest, so this receiver works only while it is registered here.
     */
    public static void registerWatchDogScreenOnOffRecevier() {
        if (watchDogScreenOnOffRecevier == null) {
            Logger.logInfo("Prevent Suspend : inside register watchDogScreenOnOffRecevier");
            watchDogScreenOnOffRecevier = new WatchDogScreenOnOffRecevier();
            IntentFilter screenOnOffFilter = new IntentFilter();
            screenOnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenOnOffFilter.addAction(Intent.ACTION_SCREEN_ON);
            NixApplication.getAppContext().registerReceiver(watchDogScreenOnOffRecevier, screenOnOffFilter);
        }
    }

    public static void unregisterWatchDogScreenOnOffRecevier() {

        if (watchDogScreenOnOffRecevier != null) {
            NixApplication.getAppContext().unregisterReceiver(watchDogScreenOnOffRecevier);
            watchDogScreenOnOffRecevier = null;
        }
    }




    public static void registerGpsProviderChangeReceiver() {

        if (gpsProviderChangeReceiver == null) {
            Logger.logInfo("Prevent Suspend : inside register gpsProviderChangeReceiver");
            gpsProviderChangeReceiver = new GpsProviderChangeReceiver();
            IntentFilter actionChangePathFilter = new IntentFilter();
            // PROVIDERS_CHANGED_ACTION fires when any location provider is enabled or disabled,
            // not only GPS, so the receiver also sees other providers being toggled.
            actionChangePathFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            NixApplication.getAppContext().registerReceiver(gpsProviderChangeReceiver, actionChangePathFilter);
        }
    }

    public static void unregisterGpsProviderChangeReceiver() {
        if (gpsProviderChangeReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(gpsProviderChangeReceiver);
            gpsProviderChangeReceiver = null;
        }
    }

    /**
     * This is another ACTION_PACKAGE_ADDED listener with the package scheme. It sees additions
     * only and shares each install broadcast with the other three package receivers.
     */
    public static void registerAppInstallListener() {

        if (appInstallListener == null) {
            Logger.logInfo("Prevent Suspend : inside registerAppInstallListener");
            appInstallListener = new AppInstallListener();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            NixApplication.getAppContext().registerReceiver(appInstallListener, intentFilter);
        }
    }

    public static void unregisterAppInstallListener() {

        if (appInstallListener != null) {
            NixApplication.getAppContext().unregisterReceiver(appInstallListener);
            appInstallListener = null;
        }
    }

    public static void registerUnlockBootReceiver() {
        if(unlockBootReceiver == null){
            // The fully qualified name is needed because the simple name Logger already refers to
            // the class imported at the top of the file.
            com.zenvetra.utils.Logger.logInfo( "inside register unlock receiver------------");
            unlockBootReceiver = new UnlockBootReceiver();
            IntentFilter filter = new IntentFilter();
            // ACTION_USER_UNLOCKED is sent once the user first unlocks the device after boot. It
            // exists only from API 24 onward, and the bulk methods call this pair only when
            // Utility.isBuildVersionNougatAndAbove() returns true.
            filter.addAction(Intent.ACTION_USER_UNLOCKED);
            NixApplication.getAppContext().registerReceiver(unlockBootReceiver,filter);
            com.zenvetra.utils.Logger.logInfo("registered  succesfully------------------");
        }
    }
    /**
     * If this runs when no unlock receiver was registered, the null check turns it into a no-op.
     */
    public static void unregisterUnlockBootReceiver() {
        if (unlockBootReceiver != null) {
            NixApplication.getAppContext().unregisterReceiver(unlockBootReceiver);
            unlockBootReceiver = null;
            System.out.println("unregister unlock receiver-------------");
        }
    }

    /**
     * This receiver is created once on the app context, and unregisterRecieversFromNixService
     * tears it down.
     */
    public static void registerSureLockVRCommunicator() {
        if (sureLockVRCommunicator == null) {
            sureLockVRCommunicator = new SureLockVRCommunicator();
            NixApplication.getAppContext().registerReceiver(sureLockVRCommunicator, new IntentFilter("com.zallaren.surelock.vr.communicator"));
        }
    }

    public static void unregisterSureLockVRCommunicator() {
        if (sureLockVRCommunicator != null) {
            NixApplication.getAppContext().unregisterReceiver(sureLockVRCommunicator);
            sureLockVRCommunicator = null;
        }
    }

    /**
     * Each register call touches only its own field, so the order of these calls carries no
     * dependency, and calling this method twice adds nothing new. The registrations are runtime
     * ones, so they last only while the process lives. After a restart none is attached until this
     * method runs again.
     */
    public static void registerRecieversFromNixService() {

        registerMobileConnectivityReceiver();

        registerNixEnterpriseAgentUpdate();

        registerThirdPartySettingsInstallReceiver();

        registerPackageChangeReceiver();

        registerTimeChangeReceiver();

        registerWifiBroadCastReceiver();

        registerRebootReceiver();

        registerNixCommandReciever();

        registerWakeAlarm();

        registerSimChangeReceiver();
        registerAppMessageReceiver();
        registerNixCommunicatorReceiver();
        registerMDMHandshakeReceiver();
        registerAnalyticsReceiver();


        registerAppInstallListener();
        registerWatchDogScreenOnOffRecevier();
        registerGpsProviderChangeReceiver();
        registerSureLockVRCommunicator();
        // On builds where this check is false the unlock receiver is skipped, and
        // unlockBootReceiver stays null.
        if(Utility.isBuildVersionNougatAndAbove()) {
            registerUnlockBootReceiver();
        }
    }


    /**
     * The order here differs from the order of registration, but nothing depends on it because
     * each unregister call acts only on its own field. Any receiver that was already unregistered
     * on its own is skipped by its null check.
     */
    public static void unregisterRecieversFromNixService() {

        unregisterMobileConnectivityReceiver();
        unregisterNixEnterpriseAgentUpdate();
        unregisterWifiBroadCastReceiver();
        unregisterRebootReceiver();
        unregisterTimeChangeReceiver();
        unregisterThirdPartySettingsInstallReceiver();
        unregisterPackageChangeReceiver();
        unregisterNixCommandReciever();

        unregisterWakeAlarm();

        unregisterSimChangeReceiver();
        unregisterAppMessageReceiver();
        unregisterNixCommunicatorReceiver();
        unregisterMDMHandshakeReceiver();
        unregisterAnalyticsReceiver();
        unregisterWatchDogScreenOnOffRecevier();
        unregisterGpsProviderChangeReceiver();
        unregisterSureLockVRCommunicator();


        unregisterAppInstallListener();
        // This mirrors the registration gate. When the check is false, a receiver attached by an
        // earlier direct call to registerUnlockBootReceiver stays registered.
        if(Utility.isBuildVersionNougatAndAbove()) {
            unregisterUnlockBootReceiver();
        }
    }
}
