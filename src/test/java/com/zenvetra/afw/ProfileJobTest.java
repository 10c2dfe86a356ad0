package com.zenvetra.afw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenvetra.AgentTest;
import com.zenvetra.NixApplication;
import com.zenvetra.NixDeviceAdmin;
import com.zenvetra.NixService;
import com.zenvetra.Settings;

import org.junit.Test;

import java.util.Arrays;

public class ProfileJobTest extends AgentTest {

	private static final String PROFILE = "{\"applicationPolicy\":{\"playstoreApplicationPolicy\":[{\"packageId\":\"com.example.browser\","
			+ "\"allowInKioskMode\":true,\"permissionGrantState\":[{\"permission\":\"android.permission.CAMERA\",\"state\":1}],"
			+ "\"appRestriction\":[{\"Key\":\"homepage\",\"Value\":\"https://intranet.example\"}]}]},"
			+ "\"astromailconfigurationPolicy\":{\"userName\":\"ana\",\"emailAddress\":\"ana@mail.example\"}}";

	@Test
	public void profileIsAppliedAndTheMailAppAnswers() throws Exception {
		Context context = NixApplication.getAppContext();
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = NixDeviceAdmin.getAdminComponentName();
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(dpm).setDeviceOwner(admin);
		final Intent[] request = new Intent[1];
		final int[] requests = new int[1];
		// The mail app: it takes the command and replies to the agent with the request's uuid, after
		// a reply to another request.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				request[0] = intent;
				requests[0]++;
				for (String uuid : new String[] { "another-request", intent.getStringExtra("uuid") }) {
					c.sendBroadcast(new Intent(intent.getStringExtra("reply-to")).setPackage(c.getPackageName())
							.putExtra("uuid", uuid).putExtra("message", "OK"));
				}
			}
		}, new IntentFilter("com.zallaren.astroMail.COMMUNICATOR"));

		server.queueJob("Profile", "31", PROFILE);
		server.queueJob("ImportSettings", "32", "<Settings><DeviceName>VR-Mail</DeviceName></Settings>");
		NixService.startLongPolling();

		// Its own reply ends the wait: the next job runs with the command sent once.
		assertTrue(eventually(() -> "VR-Mail".equals(Settings.DeviceName())));
		assertEquals(1, requests[0]);
		assertEquals("ConfigureNewAccount", request[0].getStringExtra("command"));
		assertEquals("com.zallaren.astroMail", request[0].getPackage());
		assertTrue(request[0].getStringExtra("modelJson").contains("ana@mail.example"));
		assertTrue(eventually(() -> dpm.getLockTaskPackages(admin).length == 1));
		assertEquals(Arrays.asList("com.example.browser"), Arrays.asList(dpm.getLockTaskPackages(admin)));
		assertEquals("https://intranet.example", dpm.getApplicationRestrictions(admin, "com.example.browser").getString("homepage"));
		assertNotNull(Settings.getAppPolicy());
	}

	@Test
	public void mailAppResultIsReportedToTheServer() throws Exception {
		NixApplication.getAppContext().sendBroadcast(new Intent("com.zenvetra.AstroToNixCommunicator").setPackage("com.zenvetra")
				.putExtra("result", "SUCCESS_CREATION"));

		assertTrue(eventually(() -> server.messages().toString().contains("AstroMail configured")));
	}
}
