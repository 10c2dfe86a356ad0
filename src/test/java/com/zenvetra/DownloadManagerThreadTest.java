package com.zenvetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

public class DownloadManagerThreadTest extends AgentTest {

	private final byte[] content = new byte[50000];
	private File folder;

	@Before
	public void setUp() {
		new Random(7).nextBytes(content);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		folder = new File(Environment.getExternalStorageDirectory(), "Download");
	}

	private String installJob(String url) {
		return "<InstallJob><JobName>Manual</JobName><URL>" + url + "</URL><DestinationPath>" + folder.getPath()
				+ "</DestinationPath><UserName>nix</UserName><Password>secret</Password></InstallJob>";
	}

	@Test
	public void installJobIsDownloadedThroughARedirectAndAcknowledged() throws Exception {
		server.addFile("manual.pdf", content, "nix", "secret");
		NixService.startLongPolling();
		server.queueJob("Install", "41", installJob("http://127.0.0.1:" + server.port() + "/redirect/manual.pdf"));

		assertNotNull(server.awaitMessage("<JobID>41</JobID><JobQueueID>41</JobQueueID><Success>true</Success>", 30000));
		assertArrayEquals(content, Files.readAllBytes(new File(folder, "manual.pdf").toPath()));
	}

	@Test
	public void downloadCutOffByARestartIsResumedWithRangeWhenTheServiceStarts() throws Exception {
		server.addFile("manual.pdf", content, "nix", "secret");
		folder.mkdirs();
		Files.write(new File(folder, "manual.pdf.suremdmtemp").toPath(), Arrays.copyOf(content, 20000));
		DownloadManagerUtils.addJobToIncompleteJobTable("42", "42", installJob("http://127.0.0.1:" + server.port() + "/files/manual.pdf"));
		Robolectric.buildService(NixService.class).create();

		assertNotNull(server.awaitMessage("<Success>true</Success>", 30000));
		assertEquals(Arrays.asList("bytes=20000-"), server.ranges());
		assertArrayEquals(content, Files.readAllBytes(new File(folder, "manual.pdf").toPath()));
	}

	@Test
	public void fullLengthTempFileOfAJobOfSizeZeroIsDownloadedAgain() throws Exception {
		server.addFile("manual.pdf", content, "nix", "secret");
		folder.mkdirs();
		Files.write(new File(folder, "manual.pdf.suremdmtemp").toPath(), new byte[content.length]);
		DownloadManagerUtils.addJobToIncompleteJobTable("44", "44",
				installJob("http://127.0.0.1:" + server.port() + "/files/manual.pdf").replace("</InstallJob>", "<JobSize>0</JobSize></InstallJob>"));
		Robolectric.buildService(NixService.class).create();

		assertNotNull(server.awaitMessage("<Success>true</Success>", 30000));
		assertArrayEquals(content, Files.readAllBytes(new File(folder, "manual.pdf").toPath()));
	}

	@Test
	public void apkOfAnInstallJobIsInstalledWhenTheAgentOwnsTheDevice() throws Exception {
		// The build's resource APK stands for the app to install.
		server.addFile("app.apk", Files.readAllBytes(new File("target/resources.ap_").toPath()), null, null);
		shadowOf((android.app.admin.DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DEVICE_POLICY_SERVICE))
				.setDeviceOwner(NixDeviceAdmin.getAdminComponentName());
		NixService.startLongPolling();
		server.queueJob("Install", "43", "<InstallJob><URL>http://127.0.0.1:" + server.port() + "/files/app.apk</URL><DestinationPath>"
				+ folder.getPath() + "</DestinationPath><Install>true</Install></InstallJob>");

		assertNotNull(server.awaitMessage("Installation successful.", 30000));
		android.content.pm.PackageInstaller installer = Settings.cntxt.getPackageManager().getPackageInstaller();
		assertEquals("com.zenvetra", installer.getAllSessions().get(0).getAppPackageName());
	}
}
