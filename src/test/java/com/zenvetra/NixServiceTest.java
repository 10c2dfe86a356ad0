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

import com.zenvetra.monitor.PackageChangeReceiver;
import com.zenvetra.monitor.WatchDogScreenOnOffRecevier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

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
	public void connectivityGainReconnectsAndSchedulesItsWork() {
		Robolectric.buildService(NixService.class).create();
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
	}

	@Test
	public void wakeAlarmStartsTheServiceWhenTheLongPollIsDead() {
		new WakeAlarm().onReceive(NixApplication.getAppContext(), new Intent("com.zenvetra.WakeAlarm"));

		assertEquals(NixService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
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
