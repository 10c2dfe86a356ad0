/*
 * Builds a Wi-Fi control panel inside a GearVRf scene. It has a small status widget, a list of
 * scanned networks, and three dialogs: connect with a password, add a hidden network, and forget
 * or reconnect a saved network. Tapping the widget starts a scan, adds the list panel and
 * registers scanResultsReceiver, which rebuilds the list adapter whenever results arrive. The
 * panels and the flags displayDialogFlag, connectFlag and addNetworkFlag are static, so the static
 * show and remove methods can swap which panel is in the main scene. A VRWifiManager must be
 * constructed before any static method is called, because those methods read gvrContext,
 * wifiManager and the panels that the constructor assigns.
 */
package com.zenvetra.vr;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.zenvetra.WifiRecycAdapter;
import com.zenvetra.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.gearvrf.GVRActivity;
import org.gearvrf.GVRAndroidResource;
import org.gearvrf.GVRContext;
import org.gearvrf.GVRPicker;
import org.gearvrf.GVRSceneObject;
import org.gearvrf.IViewEvents;
import org.gearvrf.io.GVRCursorController;
import org.gearvrf.io.GVRInputManager;
import org.gearvrf.scene_objects.GVRKeyboardSceneObject;
import org.gearvrf.scene_objects.GVRViewSceneObject;

/**
 * The panels built here are added to the main scene directly. None of them is attached as a child
 * of this object.
 */
public class VRWifiManager extends GVRSceneObject {

    /**
     * The panels are static so the static show and remove methods can reach them without an
     * instance. They stay null until the constructor assigns them.
     */
    public static GVRViewSceneObject hiddenWifiViewSceneObject, wifiViewSceneObject, dialogViewSceneObject;
    /**
     * Created by setBroadcast during the list panel's onInitView. scanResultsReceiver fills it,
     * and setWifiWidget empties it when Wi-Fi is off.
     */
    public WifiRecycAdapter wifiResult;
    /**
     * Set by the constructor. The static show and remove methods use it to reach the main scene
     * and the activity.
     */
    private static GVRContext gvrContext;
    private GVRViewSceneObject newWidgetViewSceneObject;
    /**
     * Set by the constructor. Each remove method uses it to start a new scan before it restores
     * the list panel.
     */
    private static WifiManager wifiManager;
    public static GVRViewSceneObject forgetViewSceneObject;
    private GVRKeyboardSceneObject mKeyboardSceneObject;
    /**
     * Calls setWifiWidget each time Wi-Fi state changes or scan results arrive, so the status icon
     * follows the radio.
     */
    public BroadcastReceiver wifiWidgetCast;
    private EditText mFocusedEdit;
    /**
     * True while the add-network dialog is shown. showAddNetwork sets it, and removeAddNetwork and
     * removeall clear it.
     */
    static boolean addNetworkFlag;
    /**
     * True while the connect dialog is shown. showConnectDialog sets it, and removeConnectDialog
     * and removeall clear it.
     */
    static boolean connectFlag;
    private String[] securityType = {"WEP", "WPA", "WPA2 PSK"};
    // true while WEP is selected in the add-network dialog, false for WPA PSK
    static Boolean checkedFlag = true;
    /**
     * True when no dialog is shown. While it is false, a widget tap does not re-add the list panel
     * on top of an open dialog. Each show method clears it, and each remove method and removeall
     * set it again.
     */
    static boolean displayDialogFlag = true;


    /**
     * Builds every panel and the keyboard inside one try block. An exception is logged and not
     * rethrown, so any panel after the failing step keeps its previous static value. After the
     * block, input on MainFrmGallery's keyboard is started against forgetViewSceneObject and
     * stopped at once.
     */
    @SuppressLint("NewApi")
    public VRWifiManager(GVRContext context) {
        super(context);
        gvrContext = context;
        wifiManager = (WifiManager) context.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // List panel. onInitView wires the Wi-Fi switch, the back button and the scan
            // receiver. onStartRendering places the panel.
            wifiViewSceneObject = new GVRViewSceneObject(context, R.layout.wifi_list, new IViewEvents() {
                @Override
                public void onInitView(GVRViewSceneObject sceneObject, View view) {
                    final WifiManager wifiManagerSwitch = (WifiManager) context.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);


                    Button wifiBack = view.findViewById(R.id.wifi_back);
                    Switch wifiSwitch = view.findViewById(R.id.wifi_switch_list);
                    // Runs inside onInitView so the RecyclerView and SwipeRefreshLayout it looks
                    // up through the activity already exist. It also creates wifiResult and
                    // scanResultsReceiver, which later handlers use.
                    setBroadcast(context);
                    // Turns the radio on or off to match the switch. The widget tap calls
                    // setChecked to mirror the current state, and that fires this listener with
                    // the state the radio already has.
                    wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                wifiManagerSwitch.setWifiEnabled(true);
                            }
                            if (!isChecked) {
                                wifiManagerSwitch.setWifiEnabled(false);
                            }

                        }
                    });

                    // Closes the list panel and stops listening for scan results.
                    wifiBack.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            // Pairs with the registration made each time the widget is tapped.
                            // unregisterReceiver throws IllegalArgumentException if
                            // scanResultsReceiver is not registered at that moment.
                            context.getContext().unregisterReceiver(scanResultsReceiver);
                            context.getMainScene().removeSceneObject(wifiViewSceneObject);

                        }
                    });
                }

                @Override
                public void onStartRendering(GVRViewSceneObject sceneObject, View view) {
                    // Placed 5 units in front of the viewer at 4x scale. Its texture buffer of
                    // 2048 is twice the 1024 the other panels use.
                    wifiViewSceneObject.getTransform().setScale(4.0f, 4.0f, 1.0f);
                    wifiViewSceneObject.getTransform().setPosition(0.0f, 0.0f, -5.0f);
                    wifiViewSceneObject.getTransform().setRotationByAxis(-10, 0, 0, 0);
                    wifiViewSceneObject.setTextureBufferSize(2048);
                    wifiViewSceneObject.setFocusedView(view);
                }
            });
            // Status widget. onInitView sets the icon and registers wifiWidgetCast.
            // onStartRendering adds the widget to the main scene.
            newWidgetViewSceneObject = new GVRViewSceneObject(context, R.layout.wifi_widget, new IViewEvents() {
                @Override
                public void onInitView(GVRViewSceneObject gvrViewSceneObject, View view) {

                    // Sets the icon once before the receiver exists, so the widget is correct
                    // before any broadcast arrives.
                    setWifiWidget();

                    wifiWidgetCast = (new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            setWifiWidget();
                        }

                    });

                    // Listens for both radio state changes and finished scans, so the icon updates
                    // on either.
                    IntentFilter wifiFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                    context.getContext().registerReceiver(wifiWidgetCast, wifiFilter);


                    LinearLayout widgetLayout = view.findViewById(R.id.widget_layout);
                    // The whole widget layout acts as the tap target that opens the Wi-Fi list.
                    widgetLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // SureLockVRPasswordManager.hideAll runs before the Wi-Fi list is
                            // shown.
                            SureLockVRPasswordManager.hideAll();
                            Log.d("Controlpass", "1");

                            WifiManager wifiManagerOnClick = (WifiManager) context.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            // Starts a fresh scan. The results reach scanResultsReceiver through
                            // SCAN_RESULTS_AVAILABLE_ACTION.
                            wifiManagerOnClick.startScan();

                            // While a dialog is open, displayDialogFlag is false, so the list is
                            // not added again. The scan and the receiver registration still
                            // happen.
                            if (displayDialogFlag == true) {
                                context.getMainScene().addSceneObject(wifiViewSceneObject);
                                wifiViewSceneObject.setEnable(true);
                            }
                            // scanResultsReceiver rebuilds the list from the results of the scan
                            // started above.
                            context.getContext().registerReceiver(scanResultsReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                            // The switch is looked up through the activity by id and set to the
                            // radio's current state, so it matches after Wi-Fi was toggled
                            // elsewhere.
                            Switch wifiSwitch = ((GVRActivity) context.getContext()).findViewById(R.id.wifi_switch_list);
                            if (wifiManagerOnClick.isWifiEnabled())
                                wifiSwitch.setChecked(true);
                            else
                                wifiSwitch.setChecked(false);


                        }
                    });


                }

                @Override
                public void onStartRendering(GVRViewSceneObject gvrViewSceneObject, View view) {
                    newWidgetViewSceneObject.getTransform().setScale(1, 1, 1);
                    // Sits below eye level, at y = -3, and 7 units away at normal scale.
                    newWidgetViewSceneObject.getTransform().setPosition(0.0f, -3.0f, -7.0f);
                    newWidgetViewSceneObject.getTransform().setRotationByAxis(-10, 2, 0, 0);
                    newWidgetViewSceneObject.setTextureBufferSize(1024);
                    // The widget adds itself to the main scene here, so it appears as soon as it
                    // starts rendering. The constructor never adds it directly.
                    context.getMainScene().addSceneObject(newWidgetViewSceneObject);
                }
            });


            // Connect-with-password dialog. KeyboardHandleEvent wires its fields and buttons.
            dialogViewSceneObject = new GVRViewSceneObject(context, R.layout.custom_dialog, new KeyboardHandleEvent() {
                @Override
                public void onStartRendering(GVRViewSceneObject gvrViewSceneObject, View view) {
                    // Placed slightly below center at 3x scale, 5 units away.
                    dialogViewSceneObject.getTransform().setScale(3, 3, 1);
                    dialogViewSceneObject.getTransform().setPosition(0.0f, -0.3f, -5.0f);
                    dialogViewSceneObject.getTransform().setRotationByAxis(-10, 0, 0, 0);
                    dialogViewSceneObject.setTextureBufferSize(1024);
                }
            });

            // Virtual keyboard built from the symbols key layout, with textures for the board and
            // for each key.
            mKeyboardSceneObject = new GVRKeyboardSceneObject.Builder()
                    .setKeyboardTexture(context.getAssetLoader().loadTexture(new GVRAndroidResource(context, R.drawable.keyboard_background)))
                    .setKeyBackground(context.getActivity().getDrawable(R.drawable.key_background))
                    .build(context, R.xml.symbols);

            mKeyboardSceneObject.setName("keyboard");

            // Registers a listener that runs each time a cursor controller is selected.
            context
                    .getInputManager()
                    .selectController(
                            new GVRInputManager.ICursorControllerSelectListener() {

                                @Override
                                public void onCursorControllerSelected(
                                        GVRCursorController newController,
                                        GVRCursorController oldController) {
                                    // Hands the new controller's picker to the keyboard, so its
                                    // keys react to whichever pointer is active.
                                    GVRPicker picker = newController.getPicker();
                                    mKeyboardSceneObject.setPicker(picker);
                                }

                            });


            // Hidden-network dialog. KeyboardHandlerAdd wires its fields and buttons.
            hiddenWifiViewSceneObject = new GVRViewSceneObject(context, R.layout.hidden_wifi_layout, new KeyboardHandlerAdd() {
                @Override
                public void onStartRendering(GVRViewSceneObject gvrViewSceneObject, View view) {

                    hiddenWifiViewSceneObject.getTransform().setScale(3, 3, 1);
                    hiddenWifiViewSceneObject.getTransform().setPosition(0.0f, 0.0f, -5.0f);
                    hiddenWifiViewSceneObject.getTransform().setRotationByAxis(-10, 0, 0, 0);
                    hiddenWifiViewSceneObject.setTextureBufferSize(1024);
                }
            });

            // Forget/connect dialog for a saved network. The SSID shown in forget_dialog_ssid
            // selects which saved configuration is acted on.
            forgetViewSceneObject = new GVRViewSceneObject(context, R.layout.forget_dialog, new IViewEvents() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                public void onInitView(GVRViewSceneObject sceneObject, View view) {

                    final WifiManager wifiManager = (WifiManager) context.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                    final TextView dialogText = view.findViewById(R.id.forget_dialog_ssid);
                    Button forgetButton = view.findViewById(R.id.forget_btn_forget);
                    Button connectButton = view.findViewById(R.id.forget_btn_connect);
                    Button cancelButton = view.findViewById(R.id.forget_btn_cancel);

                    forgetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saved SSIDs are stored wrapped in double quotes, so the shown text
                            // is wrapped before comparing. For example, Home matches a stored
                            // "Home". Only the first match is removed and persisted. If nothing
                            // matches, nothing is removed, but the dialog still closes.
                            for (WifiConfiguration existingConfig : wifiManager.getConfiguredNetworks()) {
                                if (existingConfig.SSID.equals("\"" + dialogText.getText() + "\"")) {
                                    Log.d("wifitestforget", existingConfig.SSID);
                                    Log.d("wifitestforgetisremoved", String.valueOf(wifiManager.removeNetwork(existingConfig.networkId)));
                                    wifiManager.saveConfiguration();
                                    break;
                                }
                            }

                            removeForgetDialog();
                        }
                    });
                    connectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // enableNetwork with disableOthers true makes this network the
                                // only enabled one. reconnect and break run only when enabling
                                // succeeds; otherwise the loop keeps looking for another
                                // configuration with the same quoted SSID.
                                for (WifiConfiguration existingConfig : wifiManager.getConfiguredNetworks()) {
                                    if (existingConfig.SSID.equals("\"" + dialogText.getText() + "\"")) {
                                        if (wifiManager.enableNetwork(existingConfig.networkId, true)) {
                                            wifiManager.reconnect();
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logError(e);
                            }finally {
                                // Runs whether the lookup succeeds, finds nothing or throws, so
                                // the dialog always returns to the list.
                                removeForgetDialog();
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            removeForgetDialog();

                        }
                    });

                }

                @Override
                public void onStartRendering(GVRViewSceneObject sceneObject, View view) {
                    // Placed slightly below center at 2x scale, 5 units away. It has no rotation,
                    // unlike the other dialogs.
                    forgetViewSceneObject.getTransform().setScale(2, 2, 1);
                    forgetViewSceneObject.getTransform().setPosition(0.0f, -0.3f, -5.0f);
                    forgetViewSceneObject.setTextureBufferSize(1024);
                }
            });

        } catch (Exception e) {
            Logger.logError(e);
        }
        MainFrmGallery.mKeyboardSceneObject.startInput(forgetViewSceneObject);
        MainFrmGallery.mKeyboardSceneObject.stopInput();

    }

    /**
     * Wires the hidden-network dialog. It reads the SSID, password and security choice, then adds
     * the network and connects to it.
     */
    public class KeyboardHandlerAdd implements IViewEvents {

        @SuppressLint("NewApi")
        @Override
        public void onInitView(GVRViewSceneObject gvrViewSceneObject, View view) {
            Button hiddenWifiConnect = view.findViewById(R.id.hidden_wifi_connect);
            Button hiddenWifiCancel = view.findViewById(R.id.hidden_wifi_cancel);
            final EditText hiddenSSID = view.findViewById(R.id.wifi_hidden_ssid);
            final EditText hiddenPassword = view.findViewById(R.id.wifi_hidden_password);
            RadioGroup radioGroupHiddenWifiSecurityType = view.findViewById(R.id.add_wifi_security_type);
            RadioButton wepRadioButton = view.findViewById(R.id.wifi_add_wep);
            final RadioButton wpaPskRadioButton = view.findViewById(R.id.wifi_add_wpa_psk);
            // setChecked runs before the listener below is attached, so it does not touch
            // checkedFlag. The dialog relies on checkedFlag already being true to match this WEP
            // default.
            wepRadioButton.setChecked(true);
            radioGroupHiddenWifiSecurityType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Both buttons are checked after each change, so checkedFlag follows whichever
                    // radio button is now selected.
                    if (wepRadioButton.isChecked()) {
                        checkedFlag = true;
                    }
                    if (wpaPskRadioButton.isChecked()) {
                        checkedFlag = false;
                    }
                }
            });

            CheckBox wifiHiddenShowPassword = view.findViewById(R.id.hidden_wifi_password_show);
            wifiHiddenShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecked masks the password. Checked uses HideReturnsTransformationMethod,
                    // which shows the characters as typed.
                    if (!isChecked) {
                        hiddenPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (isChecked) {
                        hiddenPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    }
                }
            });

            // Green text while the pointer hovers, white when it leaves. Returning false leaves
            // the hover event unconsumed.
            hiddenWifiConnect.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        hiddenWifiConnect.setTextColor(Color.parseColor("#007000"));
                    }
                    if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        hiddenWifiConnect.setTextColor(Color.parseColor("#ffffff"));
                    }
                    return false;
                }
            });
            // Same hover feedback as Connect, but the hover color is black.
            hiddenWifiCancel.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        hiddenWifiCancel.setTextColor(Color.parseColor("#000000"));
                    }
                    if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        hiddenWifiCancel.setTextColor(Color.parseColor("#ffffff"));
                    }
                    return false;
                }
            });
            hiddenWifiConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetched from gvrContext because this handler is an inner class with no
                    // constructor parameter in scope.
                    WifiManager wifiManagerHidden = (WifiManager) gvrContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiConfiguration wifiConfig = new WifiConfiguration();
                    // The SSID is wrapped in quotes, as WifiConfiguration expects; for example,
                    // MyNet becomes "MyNet". hiddenSSID true lets the device find a network that
                    // does not broadcast its name.
                    wifiConfig.SSID = String.format("\"%s\"", hiddenSSID.getText());
                    wifiConfig.hiddenSSID = true;
                    // checkedFlag false (WPA PSK selected) sets WPA_PSK key management with the
                    // password as pre-shared key. True (WEP selected) puts the password in the
                    // first WEP key, with no key management and the WEP ciphers.
                    if (checkedFlag == false) {
                        wifiConfig.preSharedKey = String.format("\"%s\"", hiddenPassword.getText());
                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    }
                    if (checkedFlag == true) {
                        wifiConfig.wepKeys[0] = String.format("\"%s\"", hiddenPassword.getText());
                        wifiConfig.wepTxKeyIndex = 0;
                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    }
                    // The network is added, the current connection is dropped, and the new network
                    // is enabled with disableOthers true before reconnecting. addNetwork returns
                    // -1 on failure, and that id is passed on unchanged.
                    int netId = wifiManagerHidden.addNetwork(wifiConfig);
                    wifiManagerHidden.disconnect();
                    wifiManagerHidden.enableNetwork(netId, true);
                    wifiManagerHidden.reconnect();

                    // Returns to the list, whose new scan will include the added network if it is
                    // in range.
                    removeAddNetwork();
                }
            });

            hiddenWifiCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAddNetwork();
                }
            });

            // One VRKeyboard bound to this dialog panel feeds both fields, the password and the
            // SSID.
            VRKeyboard vrKeyboard = new VRKeyboard(gvrContext, gvrViewSceneObject);
            vrKeyboard.setListener(hiddenPassword);
            vrKeyboard.setListener(hiddenSSID);
        }

        @Override
        public void onStartRendering(GVRViewSceneObject gvrViewSceneObject, View view) {

        }
    }

    /**
     * Wires the connect dialog. It reads the password for the SSID shown in wifi_connect_dialog
     * and connects with it.
     */
    public class KeyboardHandleEvent implements IViewEvents {

        @SuppressLint("NewApi")
        @Override
        public void onInitView(GVRViewSceneObject gvrViewSceneObject, View view) {




            final TextView dialogText = view.findViewById(R.id.wifi_connect_dialog);
            final Button connectButton = view.findViewById(R.id.dialog_btn_one);
            final Button cancelButton = view.findViewById(R.id.dialog_btn_two);
            final EditText passwordText = view.findViewById(R.id.password_text);
            CheckBox wifiPasswordShow = view.findViewById(R.id.wifi_show_password);
            // Same show-password toggle as the hidden-network dialog, applied to passwordText.
            wifiPasswordShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (isChecked) {
                        passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    }
                }
            });

            // Same hover colors as the hidden-network dialog: green for Connect, black for Cancel,
            // white on exit.
            connectButton.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        connectButton.setTextColor(Color.parseColor("#007000"));
                    }
                    if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        connectButton.setTextColor(Color.parseColor("#ffffff"));
                    }
                    return false;
                }
            });
            cancelButton.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        cancelButton.setTextColor(Color.parseColor("#000000"));
                    }
                    if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        cancelButton.setTextColor(Color.parseColor("#ffffff"));
                    }
                    return false;
                }
            });
            connectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    WifiManager wifiManagerDil = (WifiManager) gvrContext.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiConfiguration wifiConfig = new WifiConfiguration();
                    // The SSID and password are both wrapped in quotes. Only preSharedKey is set,
                    // with no key management bits set explicitly.
                    wifiConfig.SSID = String.format("\"%s\"", dialogText.getText());
                    wifiConfig.preSharedKey = String.format("\"%s\"", passwordText.getText());
                    // Same add, disconnect, enable and reconnect order as the hidden-network
                    // dialog, then back to the list.
                    int netId = wifiManagerDil.addNetwork(wifiConfig);
                    wifiManagerDil.disconnect();
                    wifiManagerDil.enableNetwork(netId, true);
                    wifiManagerDil.reconnect();

                    removeConnectDialog();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes the dialog without adding any configuration.
                    removeConnectDialog();
                    Log.e("hover_action", "negative");
                }
            });
            // Looks up the same password_text view as passwordText, so the keyboard types into the
            // field the connect button reads.
            final EditText passwordInput = view.findViewById(R.id.password_text);

            VRKeyboard vrKeyboard = new VRKeyboard(gvrContext, gvrViewSceneObject);
            // Moves the keyboard 0.2 units down.
            vrKeyboard.setPosition(0.0f, -0.2f, 0.0f);
            vrKeyboard.setListener(passwordInput);

        }

        @Override
        public void onStartRendering(GVRViewSceneObject gvrViewSceneObject, View view) {

        }
    }

    /**
     * Picks the widget icon in three cases. Radio off gives wifi_turnedoff. Radio on with IP 0
     * gives wifi_disconnected. Radio on with a non-zero IP gives wifi_icon; for example, IP 0
     * while enabled shows the disconnected icon. When the radio is off, it also empties the list
     * adapter. Each call starts a scan.
     */
    void setWifiWidget() {
        Context context = getGVRContext().getContext();
        WifiManager wifiManagerWidget = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connection = wifiManagerWidget.getConnectionInfo();

        wifiManagerWidget.startScan();
        // When the radio is off, clears the list so stale networks are not shown. The clear is
        // skipped when the list is already empty.
        if (!wifiManagerWidget.isWifiEnabled()) {
            if (wifiResult.getItemCount() > 0)
                wifiResult.removeAll();
        }
        ImageView wifiWidget = ((GVRActivity) context).findViewById(R.id.wifi_widgrt_icon);
        Log.d("", String.valueOf(connection.getIpAddress()));
        if (wifiManagerWidget.isWifiEnabled()) {
            if (connection.getIpAddress() != 0) {
                wifiWidget.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_icon));
            } else {
                wifiWidget.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_disconnected));
            }
        } else {
            wifiWidget.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_turnedoff));
        }
    }

    public BroadcastReceiver scanResultsReceiver;

    /**
     * Wires the list's pull-to-refresh and creates wifiResult and scanResultsReceiver. The views
     * are found through the activity, so they must already be inflated.
     */
    private void setBroadcast(GVRContext context) {
        final WifiManager wifiManager = (WifiManager) context.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final RecyclerView rvWifi = ((GVRActivity) context.getContext()).findViewById(R.id.wifi_list);
        final SwipeRefreshLayout swipeToRefresh = ((GVRActivity) context.getContext()).findViewById(R.id.swiperefresh);
        // A pull starts a scan. The spinner stops when scanResultsReceiver next runs.
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wifiManager.startScan();
            }
        });
        wifiResult = new WifiRecycAdapter(rvWifi, context);
        scanResultsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {

                swipeToRefresh.setRefreshing(false);
                // Each broadcast rebuilds the list from scratch, so networks that have gone out of
                // range drop out.
                wifiResult.removeAll();
                // SSIDs already listed, so each network shows once
                List<String> list = new ArrayList<>();

                // When the radio is off, the list stays empty after the clear above.
                if (wifiManager.isWifiEnabled()) {
                    List<ScanResult> results = null;
                    try {
                        results = wifiManager.getScanResults();

                        for (ScanResult result : results) {
                            // Results are deduplicated by SSID, and the first result for each name
                            // wins. For example, two access points both named Office give one row.
                            // All results with an empty SSID collapse into one row too.
                            if (!list.contains(result.SSID)) {
                                list.add(result.SSID);
                                wifiResult.addItem(result);
                                rvWifi.setLayoutManager(new LinearLayoutManager(context.getContext()));

                            }
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            }
        };
    }


    /**
     * Replaces the list panel with the connect dialog. Closing the dialog through
     * removeConnectDialog puts the list back.
     */
    public static void showConnectDialog() {

        gvrContext.getMainScene().removeSceneObject(wifiViewSceneObject);
        gvrContext.getMainScene().addSceneObject(dialogViewSceneObject);
        displayDialogFlag = false;
        connectFlag = true;
    }

    /**
     * Replaces the list panel with the forget dialog. It leaves connectFlag and addNetworkFlag
     * unchanged.
     */
    public static void showForgetDialog() {
        gvrContext.getMainScene().removeSceneObject(wifiViewSceneObject);
        gvrContext.getMainScene().addSceneObject(forgetViewSceneObject);
        displayDialogFlag = false;
    }

    /**
     * Replaces the list with the hidden-network dialog. The SSID and password fields are blanked,
     * so text from an earlier attempt does not reappear. The fields are found through the
     * activity, so the dialog's views must already be inflated.
     */
    public static void showAddNetwork() {
        gvrContext.getMainScene().removeSceneObject(wifiViewSceneObject);
        gvrContext.getMainScene().addSceneObject(hiddenWifiViewSceneObject);
        EditText hiddenSSID = ((GVRActivity) gvrContext.getContext()).findViewById(R.id.wifi_hidden_ssid);
        EditText hiddenPassword = ((GVRActivity) gvrContext.getContext()).findViewById(R.id.wifi_hidden_password);
        hiddenSSID.setText("");
        hiddenPassword.setText("");
        displayDialogFlag = false;
        addNetworkFlag = true;

    }

    /**
     * Restores the list panel. The new scan lets scanResultsReceiver refill it with current results.
     */
    public static void removeForgetDialog() {
        gvrContext.getMainScene().removeSceneObject(forgetViewSceneObject);
        wifiManager.startScan();
        displayDialogFlag = true;
        gvrContext.getMainScene().addSceneObject(wifiViewSceneObject);
    }

    /**
     * Same steps as removeForgetDialog, and it also clears connectFlag.
     */
    public static void removeConnectDialog() {
        gvrContext.getMainScene().removeSceneObject(dialogViewSceneObject);
        wifiManager.startScan();
        displayDialogFlag = true;
        connectFlag = false;
        gvrContext.getMainScene().addSceneObject(wifiViewSceneObject);
    }

    /**
     * Same steps as removeForgetDialog, and it also clears addNetworkFlag.
     */
    public static void removeAddNetwork() {
        gvrContext.getMainScene().removeSceneObject(hiddenWifiViewSceneObject);
        wifiManager.startScan();
        displayDialogFlag = true;
        addNetworkFlag = false;
        gvrContext.getMainScene().addSceneObject(wifiViewSceneObject);
    }

    /**
     * Resets all three flags and takes every panel except the widget out of the main scene. It
     * starts no scan and does not unregister scanResultsReceiver.
     */
    public static void removeall() {
        displayDialogFlag = true;
        connectFlag = false;
        addNetworkFlag = false;
        gvrContext.getMainScene().removeSceneObject(hiddenWifiViewSceneObject);
        gvrContext.getMainScene().removeSceneObject(forgetViewSceneObject);
        gvrContext.getMainScene().removeSceneObject(dialogViewSceneObject);
        gvrContext.getMainScene().removeSceneObject(wifiViewSceneObject);
    }

}
