package com.zenvetra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.zenvetra.AgentTest;
import com.zenvetra.NixApplication;
import com.zenvetra.NixService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InstallCertificateUtilityTest extends AgentTest {

	@Test
	public void certificateJobGoesToThePluginAndCompletesOnItsReply() throws Exception {
		final Intent[] request = new Intent[1];
		// The certificate plugin: it installs and replies with result code 1.
		NixApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				request[0] = intent;
				context.sendBroadcast(new Intent(intent.getStringExtra("reply-to")).setPackage(context.getPackageName()).putExtra("resultcode", 1));
			}
		}, new IntentFilter("com.zallaren.system.eaplugin.COMMUNICATOR"));
		byte[] certificate = "certificate bytes".getBytes("UTF-8");

		NixService.startLongPolling();
		server.queueJob("InstallCertificate", "51", "<Certificate><Name>Intranet CA</Name><Type>CA</Type><Data>"
				+ Base64.encodeToString(certificate, Base64.NO_WRAP) + "</Data></Certificate>");

		assertTrue(eventually(() -> request[0] != null));
		assertEquals("install_CA_certificate", request[0].getStringExtra("command"));
		assertNotNull(server.awaitMessage("Successfully installed Certificate - Intranet CA", 20000));
		assertEquals("Successfully installed Certificate - Intranet CA", ShadowToast.getTextOfLatestToast());

		// A user certificate's private key goes to the plugin's package alone.
		request[0] = null;
		byte[] pkcs12 = java.nio.file.Files.readAllBytes(new java.io.File(getClass().getResource("/user.p12").toURI()).toPath());
		server.queueJob("InstallCertificate", "52", "<Certificate><Name>VPN</Name><Type>USER</Type><Password>secret</Password><Data>"
				+ Base64.encodeToString(pkcs12, Base64.NO_WRAP) + "</Data></Certificate>");
		assertTrue(eventually(() -> request[0] != null));
		assertEquals("install_user_certificate", request[0].getStringExtra("command"));
		assertEquals("com.zallaren.system.eaplugin", request[0].getPackage());
	}
}
