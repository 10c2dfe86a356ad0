package com.zenvetra.compliancejob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.zenvetra.AgentTest;
import com.zenvetra.NixService;
import com.zenvetra.compliancejob.models.CompliancePolicy;
import com.zenvetra.compliancejob.models.ComplianceRule;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CompliancePolicyTest extends AgentTest {

	@Test
	public void brokenRuleRunsItsActionAndIsReported() throws Exception {
		NixService.startLongPolling();
		server.queueJob("CompliancePolicy", "21", "{\"OSVersionRule\":{\"AndroidVersionFirst\":\"99\",\"Time\":0,\"Period\":\"Seconds\","
				+ "\"Actions\":[{\"Type\":\"Send_Message\",\"Message\":\"Update Android\"}]}}");

		String status = server.awaitMessage("<Rule>1</Rule><Broken>true</Broken>", 20000);
		assertNotNull(status);
		assertNotNull(server.awaitMessage("Compliance action Send_Message for OSVersionRule", 20000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Update Android", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void osVersionRuleComparesVersionsByTheirParts() {
		assertTrue(ComplianceUtility.compareVersions("10", "9") > 0);
		assertTrue(ComplianceUtility.compareVersions("8.1", "8") > 0);
		assertEquals(0, ComplianceUtility.compareVersions("15", "15.0"));
		CompliancePolicy policy = new Gson().fromJson("{\"OSVersionRule\":{\"AndroidVersionFirst\":\"9\",\"AndroidVersionSecond\":\"16\"}}",
				CompliancePolicy.class);
		assertTrue(ComplianceUtility.checkOsVersionRule(policy));
		policy.OSVersionRule.setAndroidVersionSecond("14");
		assertFalse(ComplianceUtility.checkOsVersionRule(policy));
		assertTrue(ComplianceUtility.checkOsVersionRule(new CompliancePolicy()));
	}

	@Test
	public void ruleDelayIsTheSameOnEveryRead() {
		ComplianceRule rule = new Gson().fromJson("{\"Time\":5,\"Period\":\"Minutes\"}", ComplianceRule.class);
		assertEquals(300000, rule.getTime());
		assertEquals(300000, rule.getTime());
	}
}
