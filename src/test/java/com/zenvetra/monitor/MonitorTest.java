package com.zenvetra.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;

import com.zenvetra.AgentTest;
import com.zenvetra.InstalledApplications;
import com.zenvetra.MainFrm;
import com.zenvetra.NixApplication;
import com.zenvetra.NixService;
import com.zenvetra.Settings;
import com.zenvetra.enterpriseppstore.service.EnterpriseAppStoreService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

public class MonitorTest extends AgentTest {

	@After
	public void stopWatchdog() {
		Watchdog.stopMonitering(true);
	}

	@Test
	public void installedAppIsReportedAndToldToTheAppStore() throws Exception {
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.versionName = "2.1";
		game.firstInstallTime = System.currentTimeMillis();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
		Settings.IsStarted("true");

		new PackageChangeReceiver().onReceive(NixApplication.getAppContext(),
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));

		assertNotNull(server.awaitMessage("v2.1(package:com.example.game) installed on device", 20000));
		assertNotNull(server.awaitMessage("<App Package=\"com.example.game\" Version=\"2.1\"/>", 20000));
		Intent appStore = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The receiver may first start the agent's service.
		if (NixService.class.getName().equals(appStore.getComponent().getClassName())) {
			appStore = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(EnterpriseAppStoreService.class.getName(), appStore.getComponent().getClassName());
		assertEquals("com.example.game", appStore.getStringExtra("packageName"));
	}

	@Test
	public void kioskWatchdogBringsTheAgentBackToTheFront() throws Exception {
		Context context = NixApplication.getAppContext();
		shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
				Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(ShadowUsageStatsManager.EventBuilder
				.buildEvent().setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).setTimeStamp(System.currentTimeMillis())
				.setPackage("com.example.game").setClass("com.example.game.Main").build());
		Settings.isKioskInVrEnabled(true);

		InstalledApplications.CheckAppLockThread();

		Intent[] started = new Intent[1];
		assertTrue(eventually(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(MainFrm.class.getName(), started[0].getComponent().getClassName());

		Watchdog.stopMonitering();
		assertFalse(Watchdog.isRunning());
	}

	@Test
	public void packageChangeSoonAfterStartStillReachesTheAppStoreAsOwner() throws Exception {
		shadowOf((android.app.admin.DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setDeviceOwner(com.zenvetra.NixDeviceAdmin.getAdminComponentName());
		Settings.IsStarted("true");

		new PackageChangeReceiver().onReceive(NixApplication.getAppContext(),
				new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));

		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !EnterpriseAppStoreService.class.getName().equals(started.getComponent().getClassName())) {
		}
		assertEquals("com.example.game", started.getStringExtra("packageName"));
	}
}
