package com.zenvetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallaren.common.tool.PermissionsUtil;
import com.zenvetra.mailbox.InboxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainFrmTest extends AgentTest {

	private MainFrm startHome() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.PERMISSIONS);
		MainFrm home = Robolectric.buildActivity(MainFrm.class).setup().get();
		assertTrue(eventually(() -> home.findViewById(R.id.connectionStatus) != null && home.findViewById(R.id.connectionStatus).isShown()));
		return home;
	}

	static void press(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				press(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private static String nextStarted() {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (started.getComponent() != null) {
				return started.getComponent().getClassName();
			}
		}
		return null;
	}

	@Test
	public void homeScreenAsksForThePermissionsFirst() {
		MainFrm home = Robolectric.buildActivity(MainFrm.class).setup().get();

		assertArrayEquals(PermissionsUtil.PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void homeScreenOfAnAppTargetingBelowMShowsWithoutAsking() throws Exception {
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 22;
		MainFrm home = Robolectric.buildActivity(MainFrm.class).setup().get();

		assertTrue(eventually(() -> home.findViewById(R.id.connectionStatus) != null && home.findViewById(R.id.connectionStatus).isShown()));
		assertEquals(null, shadowOf(home).getLastRequestedPermission());
	}

	@Test
	public void startedAgentShowsOnlineAndSendsItsHeartbeat() throws Exception {
		NixService service = Robolectric.buildService(NixService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), NixService.class), service.onBind(null));
		MainFrm home = startHome();
		assertEquals(home.getString(R.string.nix_stopped), ((TextView) home.findViewById(R.id.connectionStatus)).getText().toString());

		press(home.findViewById(android.R.id.content), home.getString(R.string.start));

		assertTrue(eventually(() -> home.getString(R.string.nix_online)
				.equals(((TextView) home.findViewById(R.id.connectionStatus)).getText().toString())));
		assertNotNull(server.awaitMessage("Type=\"HeartbeatAck\"", 20000));
		assertEquals("true", Settings.IsStarted());
	}

	@Test
	public void settingsOpenAfterTheRightPasswordOnly() throws Exception {
		MainFrm home = startHome();
		press(home.findViewById(android.R.id.content), home.getString(R.string.settings));
		assertEquals(SettingsFrm2.class.getName(), nextStarted());

		Settings.setProp("NixPassword", Settings.getEncryptedPassword("2468"));
		for (String typed : new String[] { "1111", "2468" }) {
			press(home.findViewById(android.R.id.content), home.getString(R.string.settings));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.password_edit)).setText(typed);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			eventually(() -> true);
		}
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		assertEquals(SettingsFrm2.class.getName(), nextStarted());
	}

	@Test
	public void panelButtonsOpenTheirScreens() throws Exception {
		MainFrm home = startHome();
		press(home.findViewById(android.R.id.content), home.getString(R.string.nix_mail));
		assertEquals(InboxActivity.class.getName(), nextStarted());

		// A password policy that the device's password doesn't meet: the button sets the password.
		android.app.admin.DevicePolicyManager dpm = (android.app.admin.DevicePolicyManager) home
				.getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(NixDeviceAdmin.getAdminComponentName());
		dpm.setPasswordQuality(NixDeviceAdmin.getAdminComponentName(), android.app.admin.DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
		press(home.findViewById(android.R.id.content), home.getString(R.string.nix_mail));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(android.app.admin.DevicePolicyManager.ACTION_SET_NEW_PASSWORD,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		press(home.findViewById(android.R.id.content), home.getString(R.string.exit));
		assertTrue(home.isFinishing());
	}

	@Test
	public void allowedAppsFromTheKioskAppFillTheGridAndATapLaunchesOne() throws Exception {
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.applicationInfo = new android.content.pm.ApplicationInfo();
		game.applicationInfo.packageName = "com.example.game";
		game.applicationInfo.name = "Game";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch,
				new android.content.pm.ResolveInfo() {
					{
						activityInfo = new android.content.pm.ActivityInfo();
						activityInfo.packageName = "com.example.game";
						activityInfo.name = "com.example.game.Main";
						activityInfo.applicationInfo = game.applicationInfo;
					}
				});
		Robolectric.buildService(NixService.class).create();
		MainFrm home = startHome();

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zallaren.surelock.vr.communicator").setPackage("com.zenvetra")
				.putExtra("command", "allowedApps").putExtra("commaSeparatedPackages", "com.example.game"));
		android.support.v7.widget.RecyclerView grid = home.findViewById(R.id.recycler_view);
		assertTrue(eventually(() -> grid.getChildCount() == 1));
		grid.getChildAt(0).performClick();
		assertEquals("com.example.game.Main", nextStarted());

		// Single-app mode launches the one app at once.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zallaren.surelock.vr.communicator").setPackage("com.zenvetra")
				.putExtra("command", "singleAppMode").putExtra("singleAppPackageName", "com.example.game"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("com.example.game.Main", nextStarted());
		assertTrue(Settings.isSingleAppModeEnabled());
	}

	@Test
	public void batteryLevelIsShown() throws Exception {
		MainFrm home = startHome();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 75).putExtra(BatteryManager.EXTRA_SCALE, 100));

		assertTrue(eventually(() -> "75%".equals(((TextView) home.findViewById(R.id.tv_battery)).getText().toString())));
	}

	@Test
	public void synchronousAuthLaunchOffersProvisioningAndSaysWhenItIsNotSupported() throws Exception {
		android.provider.Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Global.DEVICE_PROVISIONED, 0);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.PERMISSIONS);
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainFrm.class)
				.putExtra("is_synchronous_authenticator_provisioning", true)
				.putExtra("account", new android.accounts.Account("ana@corp.example", "com.google"));

		Robolectric.buildActivity(MainFrm.class, launch).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Android Enterprise Configuration", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("Provisioning not supported", ShadowToast.getTextOfLatestToast());
		assertEquals("ana@corp.example", Settings.DeviceName());
	}

	@Test
	public void fiveLogoTapsInKioskModeOpenThePinPromptThatEndsKioskMode() throws Exception {
		Settings.isKioskInVrEnabled(true);
		Settings.kioskPassword(Settings.getEncryptedPassword("1357"));
		MainFrm home = startHome();
		for (int i = 0; i < 5; i++) {
			home.findViewById(R.id.nix_logo).performClick();
		}
		assertTrue(eventually(() -> home.findViewById(R.id.password_prompt_edittext).isShown()));
		((EditText) home.findViewById(R.id.password_prompt_edittext)).setText("0000");
		home.findViewById(R.id.password_prompt_exit_kiosk).performClick();
		assertEquals("", ((EditText) home.findViewById(R.id.password_prompt_edittext)).getText().toString());

		((EditText) home.findViewById(R.id.password_prompt_edittext)).setText("1357");
		home.findViewById(R.id.password_prompt_exit_kiosk).performClick();

		assertTrue(eventually(() -> !home.findViewById(R.id.password_prompt_edittext).isShown()));
		assertEquals(false, Settings.isKioskInVrEnabled());
	}

	@Test
	public void importCheckListOpensThePermissionsScreen() throws Exception {
		com.zenvetra.importexport.ImportSettings.isNeedToShowCheckListDialog = true;
		com.zenvetra.importexport.ImportSettings.checkListDetailsMessage = "Usage access";
		MainFrm home = startHome();
		home.showCheckListDialog();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(com.zenvetra.permissions_screens.NixPermissionsListStatusActivity.class.getName(), nextStarted());
	}

	@Test
	public void importCheckListShowsWithoutTheStatusPanel() throws Exception {
		Settings.cntxt.getSharedPreferences("NixSettings", 0).edit().putBoolean("shouldShowNix", false).commit();
		com.zenvetra.importexport.ImportSettings.isNeedToShowCheckListDialog = true;
		com.zenvetra.importexport.ImportSettings.checkListDetailsMessage = "Usage access";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.PERMISSIONS);
		Robolectric.buildActivity(MainFrm.class).setup();

		assertTrue(eventually(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
	}

	@Test
	public void vrShellLaunchRedirectsToTheHomeScreen() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.oculus.vrshell.intent.action.LAUNCH"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(MainFrm.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0).activityInfo.name);
	}

	@Test
	public void vrKeyboardTypesIntoTheFocusedField() throws Exception {
		Settings.isKioskInVrEnabled(true);
		MainFrm home = startHome();
		for (int i = 0; i < 5; i++) {
			home.findViewById(R.id.nix_logo).performClick();
		}
		EditText pin = home.findViewById(R.id.password_prompt_edittext);
		assertTrue(eventually(pin::isShown));
		pin.requestFocus();
		pin.performClick();
		eventually(() -> true);

		// The engine delivers key presses to the keyboard listeners of the panel.
		java.lang.reflect.Field panel = com.zenvetra.vr.SureLockVRPasswordManager.class.getDeclaredField("passwordSureLockSceneObject");
		panel.setAccessible(true);
		for (org.gearvrf.IEvents listener : ((org.gearvrf.GVRSceneObject) panel.get(null)).getEventReceiver().getListeners()) {
			java.lang.reflect.Field keyboard = listener.getClass().getDeclaredField("mGvrKeybaord");
			keyboard.setAccessible(true);
			org.gearvrf.scene_objects.GVRKeyboardSceneObject shown = (org.gearvrf.scene_objects.GVRKeyboardSceneObject) keyboard.get(listener);
			// The keys of the layout shown for the PIN field.
			for (char digit : "42".toCharArray()) {
				for (android.inputmethodservice.Keyboard.Key key : shown.getKeyboard().getKeys()) {
					if (key.codes[0] == digit) {
						((org.gearvrf.IKeyboardEvents) listener).onKey(shown, key.codes[0], key.codes);
					}
				}
			}
		}

		assertEquals("42", pin.getText().toString());
	}

	@Test
	public void wifiWidgetOpensTheNetworkListWhoseSwitchTurnsWifiOff() throws Exception {
		MainFrm home = startHome();
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) home.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		home.findViewById(R.id.widget_layout).performClick();
		assertTrue(eventually(() -> home.findViewById(R.id.wifi_list).isShown()));

		((android.widget.Switch) home.findViewById(R.id.wifi_switch_list)).setChecked(false);

		assertEquals(false, wifi.isWifiEnabled());
	}

	@Test
	public void webPageViewerShowsTheIntentsPage() throws Exception {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), com.zenvetra.vr.NixWebView.class)
				.setData(android.net.Uri.parse("http://127.0.0.1:" + server.port() + "/portal"));
		com.zenvetra.vr.NixWebView viewer = Robolectric.buildActivity(com.zenvetra.vr.NixWebView.class, page).setup().get();

		assertTrue(eventually(() -> viewer.findViewById(R.id.webview) != null
				&& ("http://127.0.0.1:" + server.port() + "/portal").equals(shadowOf((android.webkit.WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl())));
	}
}
