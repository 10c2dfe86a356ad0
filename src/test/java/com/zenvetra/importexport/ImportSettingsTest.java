package com.zenvetra.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.zallaren.common.tool.ImportErrorCodes;
import com.zenvetra.AgentTest;
import com.zenvetra.NixApplication;
import com.zenvetra.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

public class ImportSettingsTest extends AgentTest {

	@Test
	public void settingsFileOnTheDeviceIsImportedAtStart() throws Exception {
		String xml = "<Settings><SettingsVersion>1.0</SettingsVersion><CustomerID>12345</CustomerID><Server>127.0.0.1:" + server.port()
				+ "</Server><UseHttps>false</UseHttps><DeviceName>VR-Lobby</DeviceName><EnableLogging>true</EnableLogging>"
				+ "<ConnectionSettings><ConnectionType>1</ConnectionType></ConnectionSettings><ForceEnableKNOX>false</ForceEnableKNOX></Settings>";
		Files.write(new File(Environment.getExternalStorageDirectory(), "NixSettings.xml").toPath(), xml.getBytes("UTF-8"));

		ImportSettings.checkImportAtStartUp(NixApplication.getAppContext());

		assertTrue(eventually(() -> "VR-Lobby".equals(Settings.DeviceName())));
		assertEquals("12345", Settings.CustomerID());
		assertEquals("http://", Settings.HttpHeader());
		assertEquals(1, Settings.getConnectionType());
		assertTrue(Settings.sharedPref.disasterLog());
		assertTrue(eventually(() -> "true".equals(Settings.IsStarted())));
	}

	@Test
	public void emptyForeignAndUnknownCustomerSettingsAreRefusedWithoutChange() {
		Settings.DeviceName("Kept");
		assertEquals(ImportErrorCodes.EMPTY_XML, ImportSettings.importSettings("  ", true));
		assertEquals(ImportErrorCodes.INCOMPATIBLE_PRODUCT, ImportSettings.importSettings("<Preferences><DeviceName>Other</DeviceName></Preferences>", true));
		// A customer id that the server does not serve.
		assertEquals(ImportErrorCodes.UNABLE_TO_CONNECT_TO_SERVER,
				ImportSettings.importSettings("<Settings><CustomerID>999</CustomerID><DeviceName>Other</DeviceName></Settings>", false));
		assertEquals("Kept", Settings.DeviceName());
	}

	@Test
	public void newCustomerKeepsTheAuthenticationPasswordOfTheSameSettings() {
		assertEquals(ImportErrorCodes.SUCCESS, ImportSettings.importSettings(
				"<Settings><CustomerID>12345</CustomerID><AuthenticationPassword>door-7</AuthenticationPassword></Settings>", false));
		assertEquals("door-7", Settings.cntxt.getSharedPreferences("NixSettings", 0).getString("AuthenticationPassword", null));
	}

	@Test
	public void unreachableServerAsksTheUserToConfirm() throws Exception {
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertEquals(ImportErrorCodes.UNABLE_TO_CONNECT_TO_SERVER,
				ImportSettings.importSettings("<Settings><Server>127.0.0.1:" + closed + "</Server><CustomerID>7</CustomerID></Settings>", true));
		assertEquals(ConfirmImportSettings.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
