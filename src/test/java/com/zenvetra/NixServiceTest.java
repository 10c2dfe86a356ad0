package com.zenvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;

import com.zenvetra.importexport.ImportSettings;
import com.zenvetra.monitor.PackageChangeReceiver;
import com.zenvetra.monitor.WatchDogScreenOnOffRecevier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import managementserver.ManagementServer;

public class NixServiceTest extends AgentTest {

	private static List<Class<?>> registered() {
		List<Class<?>> receivers = new ArrayList<Class<?>>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			receivers.add(wrapper.getBroadcastReceiver().getClass());
		}
		return receivers;
	}

	@Test
	public void serviceRegistersItsReceiversAndSetsTheWakeAlarm() {
		ServiceController<NixService> service = Robolectric.buildService(NixService.class).create();

		assertTrue(registered().containsAll(java.util.Arrays.asList(PackageChangeReceiver.class, MobileConnectivityReceiver.class,
				WakeAlarm.class, TimeChangeReceiver.class, WatchDogScreenOnOffRecevier.class, AppMessageReceiver.class, NixCommunicator.class)));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(WakeAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		service.destroy();
		assertFalse(registered().contains(PackageChangeReceiver.class));
	}

	@Test
	public void commandsAndMessagesAreTakenOnlyFromAppsHoldingTheAgentsPermission() throws Exception {
		Robolectric.buildService(NixService.class).create();
		android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		Context otherApp = RuntimeEnvironment.getApplication().createPackageContext("com.example.other", 0);

		otherApp.sendBroadcast(new Intent("com.zenvetra.COMMUNICATOR").putExtra("command", "setCustomField").putExtra("name", "Forged"));
		com.zallaren.common.tool.Util.communicateNixForMultiUserCustomField(NixApplication.getAppContext(), "Asset", "42");

		assertTrue(eventually(() -> server.messages().toString().contains("<Name>Asset</Name>")));
		assertFalse(server.messages().toString().contains("Forged"));
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof com.zenvetra.migrate.NixCommandReceiver || wrapper.getBroadcastReceiver() instanceof MDMHandshakeReceiver
					|| wrapper.getBroadcastReceiver() instanceof NixCommunicator) {
				assertEquals(NixApplicationBroadcastRegister.SENDER_PERMISSION, wrapper.broadcastPermission);
			}
		}
	}

	@Test
	public void connectivityGainReconnectsAndSchedulesItsWork() throws Exception {
		Robolectric.buildService(NixService.class).create();
		// The start-up import can't reach its server, so it is tried again when the network is back.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Files.write(new File(Environment.getExternalStorageDirectory(), "NixSettings.xml").toPath(), ("<Settings><SettingsVersion>1.0</SettingsVersion><CustomerID>12345</CustomerID>"
				+ "<Server>127.0.0.1:" + port + "</Server><UseHttps>false</UseHttps><DeviceName>VR-Back</DeviceName></Settings>").getBytes("UTF-8"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImportSettings.checkImportAtStartUp(NixApplication.getAppContext());
		assertTrue(eventually(() -> NixService.service.checkImportOnConnectivityGain));
		server.stop();
		server = ManagementServer.start(port, "12345");
		Settings.lastConnectedNetwork("Unknown");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) NixApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

		NixApplication.getAppContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertTrue(NixService.mainThreadHandler.hasMessages(42));
		assertTrue(NixService.mainThreadHandler.hasMessages(37));
		assertTrue(NixService.mainThreadHandler.hasMessages(41));
		assertEquals(NetworkStateReceiver.connectedNetwork(NixApplication.getAppContext()), Settings.lastConnectedNetwork());
		assertTrue(eventually(() -> "VR-Back".equals(Settings.DeviceName())));
	}

	@Test
	public void serviceStartsAgainFromTheWakeAlarmAndAfterAnUpgrade() {
		new WakeAlarm().onReceive(NixApplication.getAppContext(), new Intent("com.zenvetra.WakeAlarm"));

		assertEquals(NixService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		NixApplication.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage("com.zenvetra"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(NixService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void scheduledRebootAlarmRebootsTheDeviceAndIsSetAgain() {
		ImportSettings.importSettings("<Settings><ScheduledRebootEnabled>true</ScheduledRebootEnabled><ScheduledRebootTime>150</ScheduledRebootTime>"
				+ "<ScheduledRebootDays><Days>Monday</Days></ScheduledRebootDays></Settings>", false);
		AlarmManager alarmManager = (AlarmManager) NixApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		Intent reboot = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ScheduledRebootSettings.ACTION_SCHEDULED_REBOOT, reboot.getAction());
		alarmManager.cancel(alarm.operation);

		Robolectric.buildService(NixService.class, reboot).create().startCommand(0, 1);

		assertEquals(1, shadowOf((PowerManager) NixApplication.getAppContext().getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
		assertTrue(shadowOf(alarmManager).getScheduledAlarms().stream().anyMatch(scheduled -> scheduled.triggerAtTime == alarm.triggerAtTime));
	}

	@Test
	public void wipeJobSetsTheAlarmAndTheAlarmWipes() throws Exception {
		Context context = NixApplication.getAppContext();
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(NixDeviceAdmin.getAdminComponentName());
		long wipeTime = System.currentTimeMillis() + 3600000;
		NixService.startLongPolling();
		server.queueJob("WipeDevice", "61", String.valueOf(wipeTime));

		Intent[] screen = new Intent[1];
		assertTrue(eventually(() -> (screen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(WipeDeviceActivity.class.getName(), screen[0].getComponent().getClassName());
		Robolectric.buildActivity(WipeDeviceActivity.class, screen[0]).setup().windowFocusChanged(true);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(wipeTime, alarm.triggerAtTime);

		new WipeDeviceAlarm().onReceive(context, new Intent());
		assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
		assertEquals(0, Settings.wipeDeviceTimeInDate());
	}

	@Test
	public void wifiStateChangeReachesItsListener() {
		Robolectric.buildService(NixService.class).create();
		boolean[] heard = new boolean[1];
		WifiBroadCastReceiver.WifiBroadcastCallback listener = () -> heard[0] = true;
		WifiBroadCastReceiver.registerListener(listener);

		NixApplication.getAppContext().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		WifiBroadCastReceiver.unregisterListener(listener);

		assertTrue(heard[0]);
	}

	@Test
	public void analyticsFromACompanionAppAreRecorded() {
		Robolectric.buildService(NixService.class).create();
		NixApplication.getAppContext().sendBroadcast(new Intent("com.zallaren.nix.surelockanalytics").putExtra("name", "Browser")
				.putExtra("shortcutName", "Web").putExtra("info", "com.example.browser"));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		android.database.sqlite.SQLiteDatabase db = com.zenvetra.db.NixSQLiteConnector.getSqlConnector().getReadableDatabase();
		assertEquals("com.example.browser", com.zallaren.common.analytics.SureAnalytics.getRowDataPresent(db).get(0).getInfo());
		db.close();
	}
}
