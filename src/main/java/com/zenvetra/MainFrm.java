/*
 * Main screen of a device-management agent, drawn as a GearVRf scene once runtime permissions are
 * settled. On creation it requests permissions and starts the agent service. On a fresh
 * synchronous-auth launch it can also start Android Enterprise provisioning, and it checks for
 * forced activation. onStart binds the service and registers a local receiver for online-status
 * broadcasts. FreeResources undoes both once, guarded by isResourcesFree. The static mainFrm and
 * homeScreenGallery fields let services and other classes reach the live screen and its views; UI
 * changes are posted onto its UI thread.
 */
package com.zenvetra;

import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.tool.PermissionsHelper;
import com.zallaren.common.tool.PermissionsUtil;
import com.zallaren.common.tool.SharedPreferences;
import com.zallaren.common.tool.Util;
import com.zallaren.common.ui.device_admin_desc_dialog.DialogResultCallBack;
import com.zallaren.enterpriseagent.Enterprise;
import com.zallaren.enterpriseagent.EnterpriseAgentUtil;
import com.zallaren.permission_screens.common.ui.OnImportSettingsCheckListDialog;
import com.zallaren.permission_screens.common.ui.SuperPermissionScreenActivity;
import com.zallaren.permission_screens.utils.PermissionsDataUtils;
import com.zallaren.utility.general.SuperuserUtils;
import com.zenvetra.afw.AfwUtility;
import com.zenvetra.db.NixSQLiteConnector;
import com.zenvetra.efss.efssutility.EFSSFileUtility;
import com.zenvetra.efss.splashscreen.EFSSSplashScreen;
import com.zenvetra.enterpriseppstore.splashScreen.SplashScreenActivity;
import com.zenvetra.importexport.ImportSettings;
import com.zenvetra.location.NixLocation;
import com.zenvetra.mailbox.InboxActivity;
import com.zenvetra.mailbox.InboxDatabaseConstants;
import com.zenvetra.permissions_screens.NixPermissionsListStatusActivity;
import com.zenvetra.send.JobCallback;
import com.zenvetra.send.JobIx;
import com.zenvetra.send.LongPollThread;
import com.zenvetra.send.NixTcpServer;
import com.zenvetra.utils.ApplicationConstants;
import com.zenvetra.utils.Logger;
import com.zenvetra.utils.StringUtils;
import com.zenvetra.vr.AppInfoAdapter;
import com.zenvetra.vr.EventsMain;
import com.zenvetra.vr.MainFrmGallery;

import java.util.Timer;
import java.util.TimerTask;

import org.gearvrf.GVRActivity;

/**
 * GVRActivity supplies setMain, which showMainGVRF uses to load the scene from gvr.xml. Most state
 * is static, so it outlives a single instance and is shared with code that holds no reference to
 * the activity.
 */
public class MainFrm extends GVRActivity {
	ProgressDialog progress;
	/**
	 * Last known online state. It is written by the status broadcast, StartNixService and
	 * UpdateUI, and read again when the UI is redrawn later, as in setDeviceForProvisioning.
	 */
	public static boolean bIsOnline;
	public static boolean bLongPollingStarted;
	/**
	 * Static connection used by bindService in onStart and unbindService in FreeResources.
	 * onDestroy sets it to null, so a later onStart or FreeResources skips binding and unbinding.
	 */
	private static RemoteServiceCon serCon;
	private Intent serviceIntent = null;
	AlertDialog showConnectivityError;
	private BroadcastReceiver nixServiceListener;
	/**
	 * True while the receiver is unregistered and the service unbound. onStart sets it false after
	 * registering; FreeResources sets it back. So onStop followed by onDestroy tears down only
	 * once.
	 */
	private boolean isResourcesFree = true;
	/**
	 * Records that the system show-password setting was on and was switched off while the password
	 * dialog is up, so the dismiss listener knows to switch it back on.
	 */
	private boolean statusOfShowPassword = false;
	private HeadPhoneReceiver headPhoneReceiver = null;

	/**
	 * Set during a synchronous-auth provisioning launch. While it is true, onStart neither binds
	 * the service nor registers the status receiver.
	 */
	private static boolean isDeviceForProvisioning;
	/**
	 * Request code for the provisioning activity; onActivityResult finishes this screen when that
	 * activity returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_SYNC_AUTH = 1;

	/**
	 * Holds the views that the UI helpers here update (status label, unread count, connectivity
	 * message, store buttons). The helpers read its fields directly, so it must be assigned before
	 * any of them runs.
	 */
	public static MainFrmGallery homeScreenGallery;
	/**
	 * When this request returns, onActivityResult clears showWriteSetting, whatever the result
	 * code.
	 */
	public static final int REQUEST_CODE_MANAGE_WRITE_SETTINGS = 2;

	private EventsMain mMain;

	/**
	 * Password dialog built in showPwdDialog; the auto-dismiss runnable reads it when its timeout
	 * fires.
	 */
	private Dialog dialog;
	
	boolean isAdminCalled=false;

	/**
	 * True from onStart/onResume until onStop, so other classes can tell whether this screen is in
	 * the foreground.
	 */
	public static boolean isActive = false;

	/**
	 * One timer shared by all instances. scheduleKNOXActivation cancels any existing timer before
	 * creating a new one, and unscheduleEnableKNOXTimer sets it back to null.
	 */
	private static Timer enableKNOX_timer;

	public static boolean knoxEulaAccepted = false;

	private static boolean showWriteSetting = true;
	static boolean isKnoxCalled=false;
	/**
	 * Read by the timer task. When true, the watchdog is opened only once a network connection is
	 * up and the device admin is active.
	 */
	boolean keepWaitingForConnectivity = false;

	/**
	 * Most recently created instance, set in onCreate. Static helpers such as StartService and
	 * updateUnReadMsgCount do nothing when it is null.
	 */
	public static MainFrm mainFrm;

	/**
	 * Order matters here. The instance is published first. requestPermissions then decides whether
	 * the scene is shown now or after onRequestPermissionsResult. The settings context is set
	 * before the background thread and service-provider calls read Settings.cntxt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logInfo("***** AFW ***** onCreate");
		Logger.logEnteringOld();
		super.onCreate(savedInstanceState);
		mainFrm = this;
		// On pre-M devices or targets, or when nothing needs asking, this calls showMainGVRF right
		// away; otherwise the scene waits for the permission result.
		requestPermissions(this);
		Settings.setContext(MainFrm.this);
		EnterpriseAgentUtil.getEnterpriseAgentUrl(MainFrm.this);

		// The query runs off the UI thread and its result is only logged. A failure is logged too
		// and does not affect creation.
		new Thread() {
			public void run() {
				try {
					Logger.logInfo("NixAgent hasSpecialPermission:"+NixApplication.getServiceProvider(Settings.cntxt).hasSpecialPermissions());
				} catch (Exception e) {
					Logger.logError(e);
				}
			}
		}.start();

		// Kept for bindService in onStart; the service itself is started by the Utility call that
		// follows.
		serviceIntent = new Intent(NixApplication.getAppContext(), NixService.class);
		Utility.initiateNixService();
		serCon = new RemoteServiceCon();
		// The checkbox may not exist in the current view hierarchy, hence the null check; when
		// present it is made read-only.
		CheckBox serviceCheckBox=findViewById(R.id.serviceCheckBox);
		if(serviceCheckBox!=null)
			serviceCheckBox.setClickable(false);
	
		// Handles "com.zenvetra.onlinestatus" broadcasts. A positive UpdateDiagnostics value only shows
		// the diagnostics text. Otherwise the online and started flags are taken from the extras
		// and the status UI is redrawn.
		nixServiceListener = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.logEnteringOld();
				if (intent.getAction().equals(
						"com.zenvetra.onlinestatus")) {
					// A missing UpdateDiagnostics extra reads as 0, so the status branch runs.
					// That branch reads IsOnline and IsStarted, each false when absent, which
					// UpdateUI shows as stopped.
					if (intent.getExtras().getLong("UpdateDiagnostics") > 0) {
						findViewById(R.id.heartbeatBoxSeperator).setVisibility(View.VISIBLE);
						TextView heartbeatLabel = findViewById(R.id.heartbeatLabel);
						heartbeatLabel.setVisibility(View.VISIBLE);
						heartbeatLabel.setText(ApplicationConstants.diagonistics.toString());
					} else {
						bIsOnline = intent.getExtras().getBoolean(
								"IsOnline");
						bLongPollingStarted = intent.getExtras().getBoolean(
								"IsStarted");
						UpdateUI(bLongPollingStarted, bIsOnline);
					}
				}
			}
		};

		try {
			// Called for its effect only; any exception is logged and creation continues.
			NixApplication.getServiceProvider(Settings.cntxt).canHaveSpecialPermission();
		} catch (Exception e) {
			Logger.logError(e);
		}

		// A null bundle means a fresh launch. Recreation, for example after rotation, does not
		// start provisioning a second time.
		if (savedInstanceState == null) {
			launchAfwProvisioning();
		}
		checkForcedActivation();

		// Registered on the application context at most once per instance and only when audio
		// routing handling is enabled; onDestroy unregisters it.
		if (headPhoneReceiver == null && Settings.handleAudioRouting()) {
			headPhoneReceiver = new HeadPhoneReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			NixApplication.getAppContext().registerReceiver(headPhoneReceiver, filter);
		}
	}
	
	/**
	 * Shows the dialog once per import: the flag is cleared before showing, so later calls do
	 * nothing until ImportSettings sets it again. OK opens the permission status screen in
	 * applied-settings mode; Cancel does nothing.
	 */
	public void showCheckListDialog(){
		if(ImportSettings.isNeedToShowCheckListDialog){
			ImportSettings.isNeedToShowCheckListDialog = false;
			new OnImportSettingsCheckListDialog(this,ImportSettings.checkListDetailsMessage,new DialogResultCallBack() {

				@Override
				public void onOkClicked() {
					Intent intent = new Intent(MainFrm.this,NixPermissionsListStatusActivity.class);
					intent.putExtra(SuperPermissionScreenActivity.SCREEN_TYPE_KEY,PermissionsDataUtils.PermissionScreenType.ON_APPLIED_SETTINGS.toString());
					MainFrm.this.startActivity(intent);
				}
				
				@Override
				public void onCancelClicked() {
				}
			}).show();
		}
	}

	/**
	 * Launches AFW provisioning when started as a synchronous auth launch.
	 * */
	private void launchAfwProvisioning() {
		// An app that already owns the device or profile, or a managed device, needs no
		// provisioning.
		if(AfwUtility.isDeviceOrProfileOwnerApp(this) || AfwUtility.isManagedDevice(this)) {
			return;
		}

		// Only a synchronous-auth launch continues. The provisioning flag below is set even when
		// no account came with the intent, which keeps onStart from binding the service.
		boolean synchAuthLaunch = AfwUtility.isSynchronousAuthLaunch(getIntent());

		final Account addedAccount = AfwUtility.getAddedAccount(getIntent());

		if(synchAuthLaunch) {
			isDeviceForProvisioning = true;
			if (addedAccount != null) {

				// The account name becomes the device name and enterprise email only when it
				// matches the email pattern.
				if(!Util.isNullOrEmpty(addedAccount.name) && (Patterns.EMAIL_ADDRESS.matcher(addedAccount.name).matches())){
					Settings.DeviceName(addedAccount.name);
					Settings.AfwEmail(addedAccount.name);
				}

				DevicePolicyManager dpm = (DevicePolicyManager) Settings.cntxt.getSystemService(Context.DEVICE_POLICY_SERVICE);
				// current storage encryption status of the device
				int encryptionStatus = dpm.getStorageEncryptionStatus();
				// True for an unprovisioned device with no device owner. provisionAfw uses it to
				// choose full managed-device provisioning over a work profile.
				boolean isNeedToEncrypt = AfwUtility.isDeviceUnprovisionedAndNoDeviceOwner(getApplicationContext());
				// The skip-encryption prompt appears only on M or later, when device-level
				// provisioning applies and storage is in none of the three active encryption
				// states. Otherwise provisioning starts at once with skip set to false.
				if (isNeedToEncrypt && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
						encryptionStatus != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE &&
						encryptionStatus != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY &&
						encryptionStatus != DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// Not cancelable, so NEXT is the only way forward from this prompt.
					builder.setCancelable(false);
					builder.setTitle("Android Enterprise Configuration");
					LinearLayout layout  = new LinearLayout(this);
					// Converts dp to pixels for the current density; at density 2.0, 15 dp gives
					// 30 px and 5 dp gives 10 px.
					int horizontalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());  // 15 dps
					int verticalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());  // 5 dps
					layout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
					layout.setOrientation(LinearLayout.VERTICAL);

					final CheckBox checkBoxSkipEncryption = new CheckBox(this);
					int checkBoxPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());  // 10 dps
					checkBoxSkipEncryption.setPadding(checkBoxPadding, 0, 0, 0);
					checkBoxSkipEncryption.setEnabled(true);
					// Checked by default, so pressing NEXT without touching it requests
					// provisioning that skips encryption.
					checkBoxSkipEncryption.setChecked(true);
					checkBoxSkipEncryption.setText("Skip Encryption");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, checkBoxPadding, 0, 0);
					layout.addView(checkBoxSkipEncryption);

					ScrollView scroll = new ScrollView(this);
					scroll.addView(layout);
					builder.setView(scroll);

					builder.setPositiveButton("NEXT", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Passes the checkbox state as the skip flag; system apps are never
							// left all enabled from this path.
							provisionAfw(addedAccount, isNeedToEncrypt, checkBoxSkipEncryption.isChecked(), false);
						}


					});

					builder.show();
				}

				else {
					provisionAfw(addedAccount, isNeedToEncrypt, false, false);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * Forced activation call for AFW
	 * */
	private void checkForcedActivation() {
		// Runs only for an app that already owns the device or profile, launched with an account
		// of type com.google whose name is an email, outside the setup wizard. It then sends the
		// enable request and finishes with RESULT_OK.
		if(AfwUtility.isDeviceOrProfileOwnerApp(this)) {
			Account addedAccount = AfwUtility.getAddedAccount(getIntent());
			if (addedAccount != null && !StringUtils.isBlank(addedAccount.name) && "com.google".equals(addedAccount.type)) {
				boolean isSetupWizard = AfwUtility.isSetupWizard(getIntent());
				if(!isSetupWizard && Patterns.EMAIL_ADDRESS.matcher(addedAccount.name).matches()) {
					try {
						// If fetching the id or sending the request throws, the error is logged
						// and the activity still finishes with RESULT_OK.
						String gsfAndroidId = XmlCreator.getGsfAndroidId(this);
						AfwUtility.enableAfwRequest(addedAccount.name, gsfAndroidId);
					} catch (Exception e) {
						Logger.logError(e);
					}
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}
	}

	/**
	 * Builds the provisioning intent. With isNeedToEncrypt on M or later it is managed-device
	 * provisioning carrying the skip-encryption and system-app extras; otherwise it is a managed
	 * work profile. Both paths add the admin component and the synchronous-auth extras, then start
	 * the flow for REQUEST_CODE_SYNC_AUTH.
	 */
	private void provisionAfw(Account addedAccount,boolean isNeedToEncrypt,boolean isSkipEncryption,boolean enableAllSystemApp) {
		Logger.logEntering();
		Intent intent;
		Logger.logInfo("provisionAfw AFW 01");
		if (isNeedToEncrypt && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Logger.logInfo("provisionAfw AFW 02");
			intent = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE);
			intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_ENCRYPTION, isSkipEncryption);
			intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED, enableAllSystemApp );
			// Before handing over to system provisioning, disaster logging is turned on and both
			// loggers are reinitialised. The flush below writes what has been logged so far.
			if (Settings.sharedPref != null) {
				Logger.logInfo("provisionAfw AFW 03");
				Settings.sharedPref.disasterLog(true);
				Logger.initLogger(true);
				com.zenvetra.ix.Logger.initLogger(true);
			}
			Logger.logInfo("provisionAfw AFW 04");
			Logger.logInfo("On Provision : "+
			(enableAllSystemApp ? "Enabling all system apps when enrolling device as COSU" : "Disabling all system apps when enrolling device as COSU"));
			Logger.flush();
			// Stores the system-app choice so later enrollment steps can read it from settings.
			Settings.enableAllSystemApp(enableAllSystemApp);
		} else {
			Logger.logInfo("***** AFW7 *****");
			intent = new Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE);
		}
		// M and later accept the admin as a component name; earlier versions take only the package
		// name.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME,
					NixDeviceAdmin.getAdminComponentName());
		}else{
			intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME, getPackageName());
		}

		// Adds the account-to-migrate and admin extras, but only for a synchronous-auth launch.
		maybeSpecifySyncAuthExtras(intent);
		Logger.logInfo("***** AFW8 *****");
		
		// If no activity can handle the intent, a toast is shown and nothing else happens.
		if (intent.resolveActivity(getPackageManager()) != null) {
			Logger.logInfo("***** AFW9 *****");
			// The TCP server starts only when neither flag is set, which is the work-profile path
			// with no skip request. The device path, where isNeedToEncrypt is true, never starts
			// it.
			if(!isSkipEncryption && !isNeedToEncrypt){
				Logger.logInfo("***** Starting TCP server *****");
				Settings.ShouldStartTcpServer(true);
				NixTcpServer.listen();
			}
			Logger.logInfo("provisionAfw AFW 05");
			startActivityForResult(intent, REQUEST_CODE_SYNC_AUTH);
		} else {
			Logger.logInfo("provisionAfw AFW 06");
			Logger.logInfo("***** AFW10 *****");
			Toast.makeText(this, "Provisioning not supported", Toast.LENGTH_SHORT).show();
		}
		Logger.logExiting();

	}

	/**
	 * Only cares about the synchronous auth launch case and applies the needed
	 * extras to the intent
	 */
	private void maybeSpecifySyncAuthExtras(Intent intent) {

		try {
			// Non-synchronous launches return with the intent unchanged.
			if (!AfwUtility.isSynchronousAuthLaunch(getIntent())) {
				return;
			}

			Account addedAccount = AfwUtility.getAddedAccount(getIntent());
			Logger.logInfo("***** AFW22 *****");
			if (addedAccount != null) {
				Logger.logInfo("***** AFW23 ***** " + addedAccount.name + " ~ " + addedAccount.type);

				// Settings change only when this app already owns the device or profile. An
				// email-shaped name marks setup started with the enterprise customer id; any other
				// name resets setup and clears the customer id.
				if(AfwUtility.isDeviceOrProfileOwnerApp(this)){
					if(addedAccount.name != null && (Patterns.EMAIL_ADDRESS.matcher(addedAccount.name).matches())){
						Settings.DeviceName(addedAccount.name);
						Settings.AfwEmail(addedAccount.name);
						Settings.setCustomerIdToAfw();
						Settings.IsStarted(String.valueOf(true));
						Logger.logInfo("MainFrm : #online Settings.IsStarted(true) 0 " + addedAccount.name);
					}else{
						Settings.SetupComplete(0);
						Settings.IsStarted("false");
						Settings.CustomerID(null);
						Logger.logInfo("MainFrm : SET UP NOT STARTED for AFW tag - " + addedAccount.name);
					}
				}

				// Specify the added account to migrate, if supported
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					Logger.logInfo("***** AFW24 *****");
					// The platform migrates this account into the new managed profile or device.
					intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ACCOUNT_TO_MIGRATE, addedAccount);
				}
			}
			Logger.logInfo("***** AFW25 *****");
			// The admin extras bundle is attached even when no account was found; it is filled
			// from the launch intent.
			PersistableBundle bundle = new PersistableBundle();
			Logger.logInfo("***** AFW26 *****");
			AfwUtility.prepareDeviceAdminExtras(getIntent(), bundle);
			Logger.logInfo("***** AFW27 *****");
			intent.putExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, bundle);
			Logger.logInfo("***** AFW28 *****");
		}   catch (Throwable e) {
			// Any Throwable is logged here. The caller still launches the intent with whatever
			// extras were added before the failure.
			Logger.logInfo("***** AFW28  exception *****");
			Logger.logError(e);
		}
	}

	/**
	 * A successful provisioning result finishes this screen with RESULT_OK so the caller sees
	 * success. Any other result shows a toast and leaves the screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SYNC_AUTH) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, R.string.provisioning_failed_or_cancelled, Toast.LENGTH_SHORT).show();
			}
			Logger.logInfo("MainFrm REQUEST_CODE_SYNC_AUTH");
		}
		else if(requestCode == REQUEST_CODE_MANAGE_WRITE_SETTINGS){
			showWriteSetting =false;
		}
	}

	/**
	 * Sets isActive before super.onStart so observers see the screen as active as early as
	 * possible.
	 */
	public void onStart() {
		Logger.logEnteringOld();
		isActive = true;
		super.onStart();
		// During provisioning nothing is bound or registered, and isResourcesFree stays true, so
		// FreeResources has nothing to undo.
		if(!isDeviceForProvisioning){
			if ((serviceIntent != null) && (serCon != null)) {
				bindService(serviceIntent, serCon,
						Context.BIND_AUTO_CREATE);
			}

			if (nixServiceListener != null) {
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.zenvetra.onlinestatus");
				LocalBroadcastManager.getInstance(NixApplication.getAppContext())
						.registerReceiver(nixServiceListener, filter);
			}
			// Marks that teardown is owed, even if one of the two null checks above skipped its
			// step.
			isResourcesFree = false;
		}
		Logger.logExitingOld();
	}

	/**
	 * Refreshes the permission banner each time the screen returns, because the user may have
	 * changed permissions in system settings.
	 */
	protected void onResume() {
		super.onResume();
		isActive = true;

		// The gallery views exist only after the scene is built. Once all permissions are granted,
		// all three permission views are hidden.
		if (MainFrmGallery.grant_permission != null) {
			if (PermissionsUtil.isAllPermissionsGranted
					(NixApplication.getAppContext(),
							PermissionsUtil.PERMISSIONS)) {
				MainFrmGallery.grant_permission.setVisibility(View.GONE);
				MainFrmGallery.clear_data.setVisibility(View.GONE);
				MainFrmGallery.permissiondenied_error.setVisibility(View.GONE);
			}else {
				MainFrmGallery.grant_permission.setVisibility(View.VISIBLE);
				// If don't-ask-again is set for a permission, a request cannot be shown, so the
				// grant button is swapped for the clear-data option and the error text.
				if(PermissionsUtil.isDontAskAgainChecked(MainFrm.this, PermissionsUtil.PERMISSIONS)){
					MainFrmGallery.grant_permission.setVisibility(View.GONE);
					MainFrmGallery.clear_data.setVisibility(View.VISIBLE);
					MainFrmGallery.permissiondenied_error.setVisibility(View.VISIBLE);
				}
			}
		}

		try
		{
			// Runs only for the device owner with kiosk-in-VR enabled. Any failure here is printed
			// and onResume completes normally.
			if((AfwUtility.isDeviceOwnerApp(Settings.cntxt))&& Settings.isKioskInVrEnabled()){
				String packageName_ApkToLaunch = NixApplication.getAppContext().getPackageName();
				// With single-app mode and exactly one listed app, that app is launched on every
				// resume; two or more apps leave this screen in front.
				if(Settings.isSingleAppModeEnabled() && AppInfoAdapter.appInfoArrayList.size() == 1){
					packageName_ApkToLaunch = AppInfoAdapter.appInfoArrayList.get(0).getPackageName();

					Intent new_app_launchIntent = NixApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName_ApkToLaunch);
					// NEW_TASK is needed because the launch uses the application context, not this
					// activity.
					new_app_launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					NixApplication.getAppContext().startActivity(new_app_launchIntent);
				}
				// apply wallpaper only when storage can be read
				if(PermissionsHelper.isStoragePermissionGranted(NixApplication.getAppContext())){
					MainFrmGallery.applyWallpaperSettings();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * The file-store and app-store buttons are visible only under sticky BYOD, as profile owner,
	 * and with the matching feature enabled. The work is posted to the UI thread so callers on any
	 * thread can use it.
	 */
	private void updateLauncherIcons() {
		if (null != mainFrm) {
			mainFrm.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != homeScreenGallery.fileStore) {
						homeScreenGallery.fileStore.setVisibility(Settings.stickyByod() && AfwUtility.isProfileOwnerApp(Settings.cntxt) && EFSSFileUtility.isEFSSEnabled() ? View.VISIBLE : View.GONE);
					}
					if (null != homeScreenGallery.appStore) {
						homeScreenGallery.appStore.setVisibility(Settings.stickyByod() && AfwUtility.isProfileOwnerApp(Settings.cntxt) && EFSSFileUtility.isEASEnabled() ? View.VISIBLE : View.GONE);
					}

				}
			});
		}
	}

	/**
	 * Opens the remote-control alert only when a customer id is set, the enterprise EULA is not
	 * accepted, the device is not rooted with su, the version is Lollipop or later, and the stored
	 * EULA flag is unset. In every other case the flag is set true, so later calls go straight to
	 * that branch.
	 */
	private void showRSLollipopPermissionDialog() {
		if (!Utility.isNullOrEmpty(Settings.CustomerID()) && !knoxEulaAccepted && !SuperuserUtils.isDeviceRootedAndHasSUPermission(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && !Settings.sharedPref.screenCapLolliEula()) {
			Intent intent = new Intent(this, RemoteControlLollipopAlert.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(0, 0);
		} else {
			Settings.sharedPref.screenCapLolliEula(true);
		}
	}

	/**
	 * Posts the update to the UI thread, and any Throwable is logged. Connection types other than
	 * 1 and 2 use INVISIBLE, so the label keeps its layout space.
	 */
	void updateConnectivityTypeUI() {
		try {
			if (null != mainFrm) {
				mainFrm.runOnUiThread(new Runnable() {
					public void run() {

						if (homeScreenGallery.connectivityMsg != null) {
							int connType = Settings.getConnectionType();
							switch (connType) {
								case 1: // Wi-Fi only
									homeScreenGallery.connectivityMsg.setVisibility(View.VISIBLE);
									homeScreenGallery.connectivityMsg.setText("WiFi Only");
									break;
								case 2: // mobile data only
									homeScreenGallery.connectivityMsg.setVisibility(View.VISIBLE);
									homeScreenGallery.connectivityMsg.setText("Mobile Data Only");
									break;
								default:
									homeScreenGallery.connectivityMsg.setVisibility(View.INVISIBLE);
									break;

							}
						}
					}
				});
			}
		} catch (Throwable e) {
			Logger.logError(e);
		}

	}

	/**
	 * Static so the inbox code can refresh the count without an instance. Nothing happens when no
	 * screen exists or the unread view is not built yet.
	 */
	public static void updateUnReadMsgCount() {
		try {
			Logger.logEnteringOld();

			if (null != mainFrm && homeScreenGallery.unread != null) {
				mainFrm.runOnUiThread(new Runnable() {

					public void run() {
						Cursor cursor = null;
						SQLiteDatabase db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
						try {
							if (db != null) {
								// Counts the inbox rows whose read status equals the UNREAD
								// constant; three such rows display " 3 Unread Messages ".
								cursor = db.query(
										InboxDatabaseConstants.INBOX_TABLENAME, null,
										InboxDatabaseConstants.READSTATUS + " = '" + InboxDatabaseConstants.UNREAD + "'",
										null, null, null, null);

								if (cursor != null) {
									homeScreenGallery.unread.setText(" " + cursor.getCount() + " Unread Messages ");
								}
							}
						} catch (Exception e) {
							Logger.logError(e);
						} finally {
							// Cursor and database are closed in finally, so they are released even
							// when the query throws.
							Util.closeCursor(cursor);
							Util.closeDb(db);
						}
					}
				});
			}
		} catch (Exception e) {
			Logger.logError(e);
		}

		Logger.logExitingOld();
	}

	/**
	 * Releases the receiver and binding when the screen is no longer visible; isActive goes false
	 * before super.onStop.
	 */
	public void onStop() {
		Logger.logEnteringOld();
		isActive = false;
		super.onStop();
		FreeResources();
	}

	/**
	 * FreeResources runs again here but does nothing when onStop already freed. Nulling the
	 * listener and connection afterwards keeps any later onStart from re-registering them.
	 */
	@Override
	public void onDestroy() {
		Logger.logEnteringOld();
		super.onDestroy();
		FreeResources();

		serCon = null;
		nixServiceListener = null;
		if (headPhoneReceiver != null) {
			NixApplication.getAppContext().unregisterReceiver(headPhoneReceiver);
			headPhoneReceiver = null;
		}
	}

	/**
	 * Public so other code can request teardown; the isResourcesFree guard makes repeated calls
	 * harmless.
	 */
	public void FreeResources() {
		Logger.logEnteringOld();
		if (isResourcesFree == false) {
			try {
				if (nixServiceListener != null) {
					LocalBroadcastManager.getInstance(NixApplication.getAppContext())
							.unregisterReceiver(nixServiceListener);
				}

				if (serCon != null) {
					unbindService(serCon);
				}

			} catch (Throwable error) {
				Logger.logError(error);
			} finally {
				// In finally, so a failed unregister or unbind still counts as freed and is not
				// retried.
				isResourcesFree = true;
				Logger.logExitingOld();
			}
		}
	}

	/**
	 * Redraws the status only when all three gallery views exist. Whatever happens there, it then
	 * stores both flags and starts tracking when polling has started.
	 */
	public void UpdateUI(boolean bLongPollingStarted, boolean bIsOnline) {
		Logger.logEnteringOld();
		try {

			if (homeScreenGallery.connectionStatus != null &&
					homeScreenGallery.deviceLabel != null &&
					homeScreenGallery.statusImage != null) {
				String deviceName = Settings.DeviceName();

				// Long names are cut so the label fits: a 30-character name becomes its first 20
				// characters plus "...", 23 in all. Names of 23 characters or fewer are shown
				// whole.
				if (deviceName.length() > 23) {
					deviceName = deviceName.substring(0, 20) + "...";
				}

				homeScreenGallery.deviceLabel.setText(deviceName);
				// Online is shown only when both flags are true. Started but offline shows
				// offline; not started shows stopped.
				if (bIsOnline && bLongPollingStarted) {
					homeScreenGallery.connectionStatus.setText(R.string.nix_online);
					homeScreenGallery.connectionStatus.setTextColor(Color.parseColor("#00FF00"));
					homeScreenGallery.statusImage.setImageResource(R.drawable.nix_connected128);

					// Each online redraw sends a heartbeat acknowledgement on a background thread.
					// If a response arrives whose message is not "1", a device-info job follows on
					// a further thread; a null response sends nothing more.
					new Thread() {
						public void run() {
							try {
								(new Thread() {
									public void run() {
										try {
											(new JobIx(XmlCreator.GetHeartbeatAckXml())).send(new JobCallback() {
												public void onComplete(JobIx.HttpResultMessage response) {
													if (response != null && !Util.equals(response.httpMessage, "1")) {
														(new Thread(new Runnable() {
															public void run() {
																JobIx job = new JobIx(XmlCreator.GetDeviceInfoXml(Settings.DeviceID(), "IDlessDYNAMICjob"));
																job.send(NixService.defaultCallback);
															}
														})).start();
													}
												}
											});
										} catch (Throwable error) {
											com.zallaren.common.tool.Logger.logError(error);
										}

									}
								}).start();
							} catch (Exception e) {
								Logger.logError(e);
							}

						}
					}.start();

				} else {
					homeScreenGallery.statusImage.setImageResource(R.drawable.nix_disconnected128);
					if (bLongPollingStarted && !bIsOnline) {
						homeScreenGallery.connectionStatus.setText(R.string.nix_offline);
						homeScreenGallery.connectionStatus.setTextColor(Color.parseColor("#808080"));
					} else {
						homeScreenGallery.connectionStatus.setText(R.string.nix_stopped);
						homeScreenGallery.connectionStatus.setTextColor(Color.parseColor("#FF0000"));
					}
				}
				// The underline reflects whether push delivery through GCM is used instead of
				// polling, and is cleared otherwise.
				if (LongPollThread.useGcm()) {
					homeScreenGallery.connectionStatus.setPaintFlags(homeScreenGallery.connectionStatus.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				} else {
					homeScreenGallery.connectionStatus.setPaintFlags(homeScreenGallery.connectionStatus.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
			}
		} catch (Exception e) {
			Logger.logError(e);
		}

		// Stored after drawing so the broadcast receiver, StartNixService and
		// setDeviceForProvisioning all see the values last shown.
		MainFrm.bLongPollingStarted = bLongPollingStarted;
		// Location, call-log and SMS tracking start only when their settings are on; time
		// synchronisation starts whenever polling has started.
		if (bLongPollingStarted) {
			if (Settings.LocationTracking()) {
				NixLocation.startLocationTracking();
			}
			if (Settings.CallLogTracking()) {
				NixService.startCallLogTracking();
			}
			if (Settings.SmsLogTracking()) {
				NixService.startSmsLogTracking();
			}
			NixService.startTimeSynchronization();
		}

		MainFrm.bIsOnline = bIsOnline;

		Logger.logExitingOld();
	}

	/**
	 * An empty stored password opens settings directly; any other value asks for it first through
	 * showPwdDialog.
	 */
	public void onSettingsButtonClick(View view) {
		Logger.logEnteringOld();
		if (Settings.getNixPassword().equals("")) {

			Intent subScreen = new Intent(this, SettingsFrm2.class);
			startActivity(subScreen);
		} else {
			showPwdDialog();
		}
		Logger.logExitingOld();
	}

	public void onStartButtonClick(View view) {
		Logger.logEnteringOld();
		StartNixService();
		Logger.logExitingOld();
	}

	/**
	 * Static entry point for callers without an instance; it does nothing when no screen has been
	 * created.
	 */
	public static void StartService() {
		if (mainFrm != null) {
			mainFrm.StartNixService();
		}
	}

	/**
	 * When the cached flag says stopped, IsStarted is persisted and Start is called on the bound
	 * interface. When it says started, Start is called only if the service reports it is not. The
	 * real state is then read back when the interface exists, and the UI is redrawn from it.
	 */
	public void StartNixService() {
		Logger.logEnteringOld();
		if (bLongPollingStarted == false) {
			try {
				Logger.logInfo("#online Settings.IsStarted(true) 1");
				Settings.IsStarted("true");
				RemoteServiceCon.remoteIntf.Start();
			} catch (Exception e) {
				Logger.logError(e);
			}
		} else {
			try {
				if (RemoteServiceCon.remoteIntf != null) {
					if (RemoteServiceCon.remoteIntf.IsStarted() == false)
						RemoteServiceCon.remoteIntf.Start();
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
		}
		try {
			// If the interface is not bound yet, the cached flags are kept and UpdateUI draws from
			// them.
			if (RemoteServiceCon.remoteIntf != null) {
				bLongPollingStarted = RemoteServiceCon.remoteIntf.IsStarted();
				bIsOnline = RemoteServiceCon.remoteIntf.IsOnline();
			}
		} catch (Exception e) {
			Logger.logError(e);
		}

		UpdateUI(bLongPollingStarted, bIsOnline);
		Logger.logExitingOld();
	}

	/**
	 * When a device password still has to be set, the service handles it instead of opening the
	 * inbox.
	 */
	public void openInbox(View view) {
		if(NixDeviceAdmin.shouldShowSetPassword(this)) {
			// message 10 asks the service to show the set-password screen
			NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 10));
		} else {
			Logger.logEnteringOld();
			NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes the notification with this id before opening the inbox.
			mNotificationManager.cancel(1010);
			startActivity(new Intent(getApplicationContext(), InboxActivity.class));
			Logger.logExitingOld();
		}
	}
	
	/**
	 * A failed launch of the file store is only logged; openAppStore below handles its screen the
	 * same way.
	 */
	public void openFileStore(View view) {
		try {
			startActivity(new Intent(getApplicationContext(), EFSSSplashScreen.class));
		} catch (Throwable error) {
			com.zallaren.common.tool.Logger.logError(error);
		}
	}

	public void openAppStore(View view) {
		try {
			startActivity(new Intent(getApplicationContext(), SplashScreenActivity.class));
		} catch (Throwable error) {
			com.zallaren.common.tool.Logger.logError(error);
		}
	}


	/**
	 * Posted to the UI thread. Nothing is shown until both time views exist.
	 */
	public void updateLastConnectedUI() {
		if (mainFrm != null) {
			mainFrm.runOnUiThread(new Runnable() {
				public void run() {

					String lastHitTime = Settings.lastHitTime();
					String nextTime = Settings.nextHitTime();

					if (homeScreenGallery.lastconnected != null && homeScreenGallery.nextConnected != null) {
						// Last and next hit times appear only when started, with polling type 1,
						// and without GCM; in any other state both views are hidden.
						if (Settings.IsStarted().equalsIgnoreCase("true") && Settings.getPollingType() == 1 && !LongPollThread.useGcm()) {
							homeScreenGallery.lastconnected.setVisibility(View.VISIBLE);
							homeScreenGallery.nextConnected.setVisibility(View.VISIBLE);
							homeScreenGallery.lastconnected.setText(lastHitTime);
							homeScreenGallery.nextConnected.setText(nextTime);
						} else {
							homeScreenGallery.lastconnected.setVisibility(View.GONE);
							homeScreenGallery.nextConnected.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	public void onExitButtonClick(View view) {
		finish();
	}

	/**
	 * Schedule timer that keeps prompting for KNOX activation
	 */
	private synchronized void scheduleKNOXActivation() {

		// Cancels any earlier timer so only one task ever polls.
		if (enableKNOX_timer != null) {
			unscheduleEnableKNOXTimer();
		}
		// A daemon timer, so it does not keep the process alive. The first check runs after 300
		// ms, then every 5000 ms at a fixed rate.
		enableKNOX_timer = new Timer("EnableKNOX_timer", true);
		enableKNOX_timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// The watchdog opens in two cases. First, when forced enabling is on, this window
				// lacks focus, no connectivity wait is pending, and no allowed activity is on top.
				// Second, when a connectivity wait is pending, the network is up and the device
				// admin is active.
				if (((Settings.ForceEnableKNOX() && !hasWindowFocus() && !keepWaitingForConnectivity && !isAllowedActivity()))
						|| (NetworkStateReceiver.activeConnection(Settings.cntxt)  && NixDeviceAdmin.IsAdminActive() && keepWaitingForConnectivity)) {
					try {
						Intent miniWatchDogIntent = new Intent(Settings.cntxt, MiniWatchDogActivity.class);
						miniWatchDogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						miniWatchDogIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
						startActivity(miniWatchDogIntent);

					} catch (Exception ex) {
						Logger.logError(ex);
					}
				} else if (
						(Boolean.valueOf(Enterprise.getInstance(Settings.cntxt).isActivated()) && Settings.sharedPref.knoxEnabled())
								|| Boolean.valueOf(Enterprise.getInstance(Settings.cntxt).isSupported())) {
					// Reached when the enterprise API is activated with the stored flag set, or is
					// supported. The timer stops once usage access is granted or not required;
					// otherwise it keeps checking.
					if(Utility.isUsageAccessSettingsEnabled(Settings.cntxt) || !Utility.isUsageAccessRequired(Settings.cntxt)){
						unscheduleEnableKNOXTimer();
					}
				}

			}
		}, 300L, 5000L);
	}

	/**
	 * Cancel the KNOX activation timer
	 */
	private synchronized void unscheduleEnableKNOXTimer() {
		// Synchronized like the scheduler, so cancel, purge and clearing the field cannot
		// interleave with creation of a new timer.
		if (enableKNOX_timer != null) {
			try {
				enableKNOX_timer.cancel();
				enableKNOX_timer.purge();
				enableKNOX_timer = null;
			} catch (Exception ex) {
				Logger.logError(ex);
			}
		}
	}
	/**
	 * Looks only at the top activity of the most recent task. It returns true when that class name
	 * is one of the four listed.
	 */
	public static boolean isAllowedActivity() {
		// Assumes at least one running task is returned, since get(0) is read directly.
		ActivityManager.RunningTaskInfo taskrunning = ((ActivityManager) Settings.cntxt.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);
		String topActivity =  taskrunning.topActivity.getClassName();
		// return true - if any of the allowed activity is up and running
		return  "com.zenvetra.MainFrm".equals(topActivity) ||
				"com.android.settings.DeviceAdminAdd".equals(topActivity) ||
				"com.sec.esdk.elm.useragreement.ConfirmDialog".equals(topActivity) ||
				"android.settings.USAGE_ACCESS_SETTINGS".equals(topActivity);

	}


	/**
	 * To indicate that device is selected for provisioning
	 * @param isProvisioning true if device is selected for provisioning.
	 */
	public static boolean isDeviceForProvisioning() {
		// Returns the flag set during synchronous-auth launches or through
		// setDeviceForProvisioning.
		return isDeviceForProvisioning;
	}

	/**
	 * Redraws the status one second later from the stored flags, through the service's main-thread
	 * handler. Errors in that redraw are ignored.
	 */
	public static void setDeviceForProvisioning(boolean isProvisioning) {
		isDeviceForProvisioning = isProvisioning;
		NixService.mainThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					if(null != mainFrm) mainFrm.UpdateUI(bLongPollingStarted, bIsOnline);
				}catch (Exception e){

				}
			}
		}, 1000);

	}
	
	/**
	 * Enables the app store splash screen component without killing the app; hide below disables
	 * it the same way.
	 */
	public void clickedEnterprise(View view) {
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(MainFrm.this,
						SplashScreenActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}
	
	
	public void hide(View view) {
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(MainFrm.this,
						SplashScreenActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}


	/**
	 * The dialog dismisses itself after 30 seconds without typing. The runnable is posted after
	 * show and re-posted on every text change, and the dismiss listener removes it. Any exception
	 * while building the dialog is only logged, so no dialog appears.
	 */
	public void showPwdDialog(){
		LayoutInflater li;
		try{
			li = LayoutInflater.from(this);
			View pwdView = li.inflate(R.layout.nix_password, null);
			final EditText password = pwdView.findViewById(R.id.password_edit);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// dp values converted to pixels for the current density, as in launchAfwProvisioning.
			int offsetX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());  // 10 dps
			int horizontalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());  // 20 dps
			int verticalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());  // 7 dps
			TextView tv = new TextView(MainFrm.this);
			tv.setX(offsetX);
			tv.setPadding(horizontalPadding, verticalPadding, verticalPadding, verticalPadding);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			final Runnable runnable = new Runnable() {
				public void run() {
					if(dialog.isShowing())
					dialog.dismiss();
				}
			};
			builder.setTitle(R.string.nix_settingsPasswordTitle)
					.setView(tv)
					.setView(pwdView)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {	
							// The typed text is encrypted and compared with the stored value. The
							// dialog is dismissed before the check, whether the password is right
							// or wrong.
							String enPassword = Settings.getEncryptedPassword(password.getText().toString());
							dialog.dismiss();
							if(enPassword.equals(Settings.getNixPassword())){
								final Intent subScreen = new Intent(getApplicationContext(), SettingsFrm2.class);
								// Starting settings through the handler lets it run after the
								// dismiss in progress has completed.
								NixService.mainThreadHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										startActivity(subScreen);
									}
								},0);

							}else{
								Toast.makeText(getApplicationContext(),"Incorrect password", Toast.LENGTH_SHORT).show();
							}
						}
					})
					.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					})
					.setCancelable(false);
			// Assigned to the field so the timeout runnable can reach the dialog.
			dialog = builder.create();

			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					try {
						// If the system shows typed password characters, that is switched off
						// while this dialog is visible, provided system settings can be written. A
						// SettingNotFoundException here leaves the setting untouched.
						if (android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.TEXT_SHOW_PASSWORD) == 1) {
							statusOfShowPassword = true;
							if(PermissionsHelper.canWriteSystemSettings(MainFrm.this)){
								android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.TEXT_SHOW_PASSWORD, 0);
							}
						}
					} catch (android.provider.Settings.SettingNotFoundException ex) {
						Logger.logError(ex);
					}
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
					// Cancels the pending timeout so it cannot dismiss a later dialog. The
					// show-password setting is restored only if onShow turned it off.
					NixService.mainThreadHandler.removeCallbacks(runnable);
					if (statusOfShowPassword) {
						statusOfShowPassword = false;
						if(PermissionsHelper.canWriteSystemSettings(MainFrm.this)) {
							android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.TEXT_SHOW_PASSWORD, 1);
						}
					}
					} catch (Exception e) {
						Logger.logError(e);
					}
				}
			});

			// Opens the soft keyboard with the dialog so the password can be typed at once.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


			password.addTextChangedListener(new TextWatcher() {
				@Override
				public synchronized void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public synchronized void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
					// Each keystroke pushes the timeout 30 seconds past the last change.
					NixService.mainThreadHandler.removeCallbacks(runnable);
					NixService.mainThreadHandler.postDelayed(runnable, 30 * 1000);
				}

				@Override
				public synchronized void afterTextChanged(Editable editable) {
				}
			});

			dialog.show();

			// The first timeout is posted after show, so an untouched dialog closes 30 seconds
			// after it appears.
			NixService.mainThreadHandler.postDelayed(runnable, 30 * 1000);
		}catch (Exception ex){
			Logger.logInfo("showPwdDialog : " + String.valueOf(ex));
		}
	}
	
	/**
	 * Stores whether every permission in this result was granted. It then builds the scene unless
	 * the request came from the gallery's grant button, where the scene already exists, and clears
	 * that flag for the next request.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		try {
			if (PermissionsUtil.isAllPermissionsGranted(this, permissions)) {
				Settings.sharedPref.isAllPermissionsGranted(true);
			} else {
				Settings.sharedPref.isAllPermissionsGranted(false);
			}
			if (!MainFrmGallery.isGrantPermissionCalledFromUI) {
				showMainGVRF();
			}

			if (MainFrmGallery.isGrantPermissionCalledFromUI) {
				MainFrmGallery.isGrantPermissionCalledFromUI = false;
			}

			// Import at startup and the wallpaper both need storage access and a mounted SD card;
			// otherwise they are skipped.
			if (PermissionsHelper.isStoragePermissionGranted(MainFrm.this) && SDCardMountReciver.isSdcardMounted()) {
				ImportSettings.checkImportAtStartUp(MainFrm.this);
				MainFrmGallery.applyWallpaperSettings();
			}

		} catch (Throwable error) {
			Logger.logError(error);
		}
	}

	/**
	 * Each call creates a new EventsMain and loads the scene from gvr.xml; any Throwable is
	 * printed and the activity keeps running.
	 */
	private void showMainGVRF() {
		try {
			mMain = new EventsMain();
			this.setMain(mMain, "gvr.xml");
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	private boolean requestPermissions(Activity context) {
		// Runtime permissions are only requested on M or later with a target SDK of M or later;
		// else the main scene is shown at once. Returns true only when a request was actually issued.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionsUtil.getTargetSDKVersion(context) < Build.VERSION_CODES.M) {showMainGVRF(); return false;}

		if (!PermissionsHelper.waitingForPermissions && !PermissionsUtil.isAllPermissionsGranted(context, PermissionsUtil.PERMISSIONS)) {
			// After the first request, if some permission was denied permanently, no prompt is
			// shown and the main scene is shown without the permissions.
			if (SharedPreferences.permissionsAskedOnce() && PermissionsHelper.isSomePermissionsDeniedForever(context, PermissionsUtil.PERMISSIONS)) {
				showMainGVRF();
			}
			else {
				try {
					// Set before asking, so a second call while the system prompt is open skips
					// the request and shows the scene.
					PermissionsHelper.waitingForPermissions = true;
					ActivityCompat.requestPermissions(context,  PermissionsUtil.PERMISSIONS, PermissionsUtil.PERMISSION_ALL);
					return true;
				} catch (Throwable e) {
					com.zallaren.common.tool.Logger.logError(e);
				}
			}
		}
		else
		{
			showMainGVRF();
		}
		return false;
	}

	/**
	 * May return null before the first onCreate.
	 */
	public static MainFrm getMainFrm(){
		return mainFrm;
	}

	/**
	 * Posts an adapter refresh to the UI thread of the current screen, so callers on any thread
	 * can use it.
	 */
	public static void notifyAppInfoAdapter(){
		getMainFrm().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MainFrmGallery.mRecyclerView.getAdapter().notifyDataSetChanged();
						}
					});
	}

	/**
	 * Public wrapper so other classes can close this screen.
	 */
	public void finisActivity(){
		finish();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * With kiosk-in-VR enabled, lock task starts only if the screen is not already in it. When it
	 * is disabled, lock task is left and persistent preferred activities are cleared on Lollipop
	 * or later. This activity component is then disabled, and any Throwable is logged.
	 */
	private void startStopLockTask() {
		try {
			if (Settings.sharedPref.isKioskInVrEnabled()) {
				ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				// Before M the boolean isInLockTaskMode is checked; from M on, the lock task state
				// must be NONE.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					if (!manager.isInLockTaskMode()) {
						startLockTask();
					}
				} else {
					if (manager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) {
						startLockTask();
					}
				}
			} else {
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					stopLockTask();
					DevicePolicyManager dpm = (DevicePolicyManager) Settings.cntxt.getSystemService(Context.DEVICE_POLICY_SERVICE);
					dpm.clearPackagePersistentPreferredActivities(NixDeviceAdmin.getAdminComponentName(), Settings.cntxt.getPackageName());
				}
				// Disabling its own component, without killing the app, ends this screen's role
				// once kiosk mode is off.
				getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), getClass().getName()), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			}
		} catch (Throwable th) {
			com.zallaren.common.tool.Logger.logError(th);
		}
	}

}
