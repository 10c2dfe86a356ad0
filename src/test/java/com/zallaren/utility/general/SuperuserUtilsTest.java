package com.zallaren.utility.general;

import static org.junit.Assert.assertTrue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SuperuserUtilsTest {

	@Test
	public void installRunsPmInstallThroughTheRootShell() throws Exception {
		// The build's resource APK is an APK of the agent itself: an update of an installed app.
		File apk = new File("target/resources.ap_");

		assertTrue(SuperuserUtils.install(RuntimeEnvironment.getApplication(), apk.getPath()));
		String commands = new String(Files.readAllBytes(new File("/tmp/nix-stub-commands.log").toPath()));
		assertTrue(commands, commands.contains("su> pm install -r '" + apk.getPath() + "'"));
	}
}
