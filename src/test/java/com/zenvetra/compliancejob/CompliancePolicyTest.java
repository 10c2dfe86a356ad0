package com.zenvetra.compliancejob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.zenvetra.AgentTest;
import com.zenvetra.NixService;
import com.zenvetra.Settings;
import com.zenvetra.compliancejob.models.ComplianceRule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CompliancePolicyTest extends AgentTest {

	@Test
	public void brokenRuleRunsItsActionAndIsReported() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) Settings.cntxt.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSubscriberId("310150123456789");
		Robolectric.buildService(NixService.class).create();
		NixService.startLongPolling();
		String policy = "{\"OSVersionRule\":{\"AndroidVersionFirst\":\"99\",\"Time\":0,\"Period\":\"Seconds\","
				+ "\"Actions\":[{\"Type\":\"Send_Message\",\"Message\":\"Update Android\"}]}}";
		server.queueJob("CompliancePolicy", "21", policy);

		String status = server.awaitMessage("<Rule>1</Rule><Broken>true</Broken>", 20000);
		assertNotNull(status);
		assertNotNull(server.awaitMessage("Compliance action Send_Message for OSVersionRule", 20000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Update Android", ShadowToast.getTextOfLatestToast());

		// A policy that does not parse leaves the stored one.
		server.queueJob("CompliancePolicy", "22", "{\"OSVersionRule\":");
		server.queueJob("ImportSettings", "23", "<Settings><DeviceName>VR-Checked</DeviceName></Settings>");
		assertTrue(eventually(() -> "VR-Checked".equals(Settings.DeviceName())));
		assertEquals(policy, Settings.complianceJobJson());

		// A SIM swap breaks the SIM-change rule.
		shadowOf(telephony).setSubscriberId("310150987654321");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(server.awaitMessage("<Rule>4</Rule><Broken>true</Broken>", 20000));
	}

	@Test
	public void ruleDelayIsTheSameOnEveryRead() {
		ComplianceRule rule = new Gson().fromJson("{\"Time\":5,\"Period\":\"Minutes\"}", ComplianceRule.class);
		assertEquals(300000, rule.getTime());
		assertEquals(300000, rule.getTime());
	}
}
