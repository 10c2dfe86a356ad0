/*
 * Stages settings from an XML document into a private SharedPreferences file named by
 * TEMP_SETTINGS, then passes every staged entry at once to Settings.sharedPref.importNewSettings.
 * importSettings checks that the root element is Settings and walks its child elements. Each
 * recognised element is written through a setProp overload or handed to configurePolling,
 * configureWifi or analyzePermissionCheckList. The method also tracks whether the mode, customer
 * ID, server or scheme changed; on such a change it wipes staged identity keys and checks the
 * server over HTTP before committing. checkImportAtStartUp runs the import on a background thread
 * kept in importThread and retries it once. Static fields such as settingsMode,
 * SkipServerConCheck, checksum, longpollstopped and the checklist flags carry results between
 * importSettings, its helpers and restartService.
 */
package com.zenvetra.importexport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.zallaren.common.tool.AutoImportThread;
import com.zallaren.common.tool.EncryptDecrypt;
import com.zallaren.common.tool.ImportErrorCodes;
import com.zallaren.common.tool.ScheduledRebootUtills;
import com.zallaren.common.tool.Util;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.permission_screens.common.models.PermissionsUIDataModel;
import com.zallaren.permission_screens.utils.PermissionsDataUtils;
import com.zallaren.tool.logging.LogBook;
import com.zallaren.wifiprovisoner.WiFiNetwork;
import com.zallaren.wifiprovisoner.util.WiFiProvisonerUtil;
import com.zenvetra.Enumerators;
import com.zenvetra.MainFrm;
import com.zenvetra.NixApplication;
import com.zenvetra.NixService;
import com.zenvetra.R;
import com.zenvetra.ScheduledRebootSettings;
import com.zenvetra.Settings;
import com.zenvetra.Utility;
import com.zenvetra.XmlCreator;
import com.zenvetra.permissions_screens.CommonNixPermissionUtil;
import com.zenvetra.ui.SureMdmMainActivity;
import com.zenvetra.utils.Logger;
import com.zenvetra.utils.SettingsXML;
import com.zenvetra.utils.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportSettings {
    /**
     * Name of the staging preferences file. removeAllSettings empties it at the start of each
     * parse, and after a successful parse importSettings copies all of its entries into
     * Settings.sharedPref.
     */
    public static final String TEMP_SETTINGS = "TemporaryNixSettings";
    /**
     * Reset to STRICT at the start of each parse. A Mode element whose text is "partial" in any
     * case sets it to PARTIAL; any other non-blank text sets it back to STRICT.
     */
    public static int settingsMode;
    public static int PARTIAL = 1;
    public static int STRICT = 0;
    /**
     * Reset to false at each parse and set true only by a SkipServerConCheck element reading
     * "true". importSettings also forces it true on exit when the committed DeviceID is blank.
     * While it is true, verifyCustomerIdServer returns true without making a request.
     */
    static boolean SkipServerConCheck;//Settings::To skip customer id server check.
    /**
     * Last thread started by checkImportAtStartUp. A later call that finds it alive waits on it
     * with join instead of starting a second import.
     */
    public static Thread importThread = null;
    /**
     * Computed from the XML text in the parse's finally block, so it is also set when the parse
     * fails or returns early. restartService stores it through Settings.SettingsXMLChecksum.
     */
    public static String checksum;
    /**
     * Set only after a startup import succeeds. From then on, checkImportAtStartUp returns at once
     * for as long as the class stays loaded.
     */
    private static boolean isImportSuccess = false;
    public static String serverPathBeforeImportSuccess;

    /**
     * Set when a new Server value disconnects a running long-poll connection. The outer finally of
     * importSettings clears it and restarts long polling on every exit path, including failures.
     */
    public static boolean longpollstopped = false;
    /**
     * Copied from checkListStatusBeforeSucces, and only after a successful commit.
     */
    public static boolean isNeedToShowCheckListDialog = false;
    /**
     * Written by analyzePermissionCheckList. It is not reset when an import starts, so an XML
     * without a permission checklist leaves the previous value in place.
     */
    public static boolean checkListStatusBeforeSucces = false;
    /**
     * One line per permission still to be granted, in the form "✓  " plus the permission header
     * text plus a newline, in the device map's order.
     */
    public static String checkListDetailsMessage;

    /**
     * Writes one value to the staging file. commit() writes synchronously, so the later contains()
     * and getAll() reads see it. A key written twice keeps the last value, which means a later
     * element in the XML overrides an earlier one. Settings.cntxt must be set before any overload
     * runs.
     */
    public static void setProp(String key, String value) {
        SharedPreferences sharedPref = Settings.cntxt.getSharedPreferences(TEMP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Same as the String overload but stores an int. Integer.parseInt results from the XML land
     * here.
     */
    public static void setProp(String key, int value) {
        SharedPreferences sharedPref = Settings.cntxt.getSharedPreferences(TEMP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Long overload. importSettings uses it for lastOffline, passing -1L so the key is stored as a
     * long rather than an int.
     */
    public static void setProp(String key, long value) {
        SharedPreferences sharedPref = Settings.cntxt.getSharedPreferences(TEMP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Boolean overload. Boxed Boolean arguments from Boolean.valueOf are unboxed to reach it.
     */
    public static void setProp(String key, boolean value) {
        SharedPreferences sharedPref = Settings.cntxt.getSharedPreferences(TEMP_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Empties the staging file. importSettings calls it after the root check, so staged entries
     * left by an earlier import, whether it failed or succeeded, never mix with the current one.
     */
    public static void removeAllSettings() {
        SharedPreferences sharedPref = Settings.cntxt.getSharedPreferences(TEMP_SETTINGS, Context.MODE_PRIVATE);
        sharedPref.edit().clear().commit();
    }

    //Process XML file.
    public static ImportErrorCodes importSettings(String settings, boolean isFromUser) {
        // Marks an import as running. In the code here, only the startup thread's finally block in
        // checkImportAtStartUp clears this flag.
        SureMdmMainActivity.importInProgress = true;
        String settingsXml;

        // Messages 49 and 27 go out before any try block, so mainThreadHandler must be non-null
        // here. The startup thread sends the same pair, 27 then 49, when it finishes.
        NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 49));

        NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 27));

        if (isFromUser) {
            settingsXml = settings;
            try {
                // A user-supplied string is converted to UTF-8 bytes and read back through
                // SettingsXML.StringFromInputStream. If the encoding step throws, the raw text
                // assigned just above is used instead.
                settingsXml = SettingsXML.StringFromInputStream(new ByteArrayInputStream(settings.getBytes("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                Logger.logError(e);
            }
        } else {
            settingsXml = settings;
        }
        // Null or whitespace-only input returns EMPTY_XML before anything is staged and before the
        // outer finally block is entered.
        if (Util.isNullOrWhitespace(settingsXml)) {
            Logger.logInfo("XML file is empty");
            return ImportErrorCodes.EMPTY_XML;
        }
        try {
            // The current committed values serve as the baseline for change detection. They are
            // replaced by imported values as elements are read, so verifyCustomerIdServer gets the
            // combined result. For example, an XML with only a Server element is checked with the
            // new server and the existing customer ID.
            String ServerPath = Settings.Server();
            String HttpHeaderPath = Settings.HttpHeader();
            String CustomerID = Settings.CustomerID();
            boolean isServerPathChanged = false;
            // Defaults to "0". The post-parse naming step compares this string against the
            // Enumerators.DeviceNameType values.
            String deviceNameType = "0";
            try {
                // The substring starts at the first '<', which drops any leading characters before
                // the markup. Text with no '<' gives index -1, and the resulting
                // StringIndexOutOfBoundsException is caught below as UNKNOWN_ERROR.
                Node settingsNode = Util.loadXMLFromString(settingsXml.substring(settingsXml.indexOf('<'))).getFirstChild();

                if (settingsNode == null) {
                    if (NixService.mainThreadHandler != null) {
                        NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler,
                                9, "XML file is empty"));
                    }
                    Logger.logInfo("XML file is empty");
                    AutoImportThread.setImportInProgress(false);
                    return ImportErrorCodes.EMPTY_XML;
                }

                // If the document's first child is not an element, for example a comment, the code
                // moves one sibling forward. The Settings element must therefore be the first or
                // second top-level node, or the name check below fails or throws.
                if ((settingsNode.getNodeName() != null) && (settingsNode.getNodeType() != Node.ELEMENT_NODE))
                    settingsNode = settingsNode.getNextSibling();

                // The root name is compared ignoring case. Any other root returns
                // INCOMPATIBLE_PRODUCT before the staging file is cleared.
                if (settingsNode.getNodeName() == null || !settingsNode.getNodeName().equalsIgnoreCase("Settings")) {
                    return ImportErrorCodes.INCOMPATIBLE_PRODUCT;
                }
                // Clear the temporary settings before collecting the imported ones
                removeAllSettings();
                // These fields are reset on every parse so values from a previous import do not
                // carry over.
                SkipServerConCheck = false;
                settingsMode = STRICT;
                NodeList allNodes = settingsNode.getChildNodes();
                deviceNameType = "0";
                isServerPathChanged = false;
                // Only direct children of the root are read. Text nodes, comments and Version are
                // skipped, and unrecognised element names are ignored.
                for (int i = 0; i < allNodes.getLength(); i++) {
                    Node currentNode = allNodes.item(i);

                    if (currentNode.getNodeType() == Node.ELEMENT_NODE
                            && !currentNode.getNodeName().equalsIgnoreCase("Version")) {

                        // A blank Mode keeps STRICT. "partial" also stages ResetData as "False"
                        // and counts as a change, which triggers the identity wipe and the server
                        // check. A ResetData element later in the XML overrides that staged
                        // "False".
                        if (currentNode.getNodeName().equalsIgnoreCase("Mode")) {
                            String mode = Util.getTextValue(currentNode).trim();
                            if (!StringUtils.isBlank(mode))
                            {
                                if(mode.equalsIgnoreCase("partial"))
                                {
                                    settingsMode = PARTIAL;
                                    setProp("ResetData", "False");
                                    isServerPathChanged=true;
                                }
                                else{
                                    settingsMode = STRICT;
                                }
                            }
                        } else if (currentNode.getNodeName().equalsIgnoreCase("CustomerID")) {
                            // The trimmed text must parse as an int. Text like "abc" throws and
                            // ends as UNKNOWN_ERROR; "0" or "-5" returns INVALID_INPUT. Neither
                            // case commits what was staged so far.
                            String customerId = Util.getTextValue(currentNode).trim();
                            if (Integer.parseInt(customerId) <= 0)
                                return ImportErrorCodes.INVALID_INPUT;
                            if (!customerId.equals(CustomerID))
                            {
                                isServerPathChanged=true;
                                CustomerID = customerId;
                            }
                            // The trimmed text is stored, as the change test above used it.
                            setProp("CustomerID", customerId);
                            // SetupComplete is "1" after CustomerID, "2" after Server and "3"
                            // after DeviceName or certain DeviceNameType values. Because the last
                            // write wins, the element that comes last in the XML decides the
                            // value; for example, Server followed by CustomerID leaves "1".
                            setProp("SetupComplete", String.valueOf(1));
                        }
                        else if (currentNode.getNodeName().equalsIgnoreCase("Server")) {
                            // The trimmed server text is compared with the current one. On a
                            // difference, a running long poll is disconnected now and restarted in
                            // the outer finally block, whether or not the import then succeeds.
                            String serverpath = Util.getTextValue(currentNode).trim();
                            if (!serverpath.equals(ServerPath))
                            {
                                Logger.logInfo("#ServerPath changed...");
                                Logger.logInfo("#Old ServerPath : "+ServerPath);
                                Logger.logInfo("#New ServerPath : "+serverpath);
                                isServerPathChanged=true;
                                ServerPath = serverpath;
                                if(NixService.longPollConnection!=null && NixService.longPollConnection.getThread()!=null && NixService.longPollConnection.getThread().isRunning())
                                {
                                    NixService.longPollConnection.disconnect();
                                    longpollstopped = true;
                                }
                            }
                            setProp("Server", serverpath);
                            setProp("SetupComplete", String.valueOf(2));
                        }
                        else if (currentNode.getNodeName().equalsIgnoreCase("ShowNix"))
                            setProp("shouldShowNix", Boolean.valueOf(Util.getTextValue(currentNode)));
                        else if (currentNode.getNodeName().equalsIgnoreCase("ShowWifiSettings"))
                            setProp("shouldShowWifiSettings", Boolean.valueOf(Util.getTextValue(currentNode)));
                        else if (currentNode.getNodeName().equalsIgnoreCase("handleAudioRouting"))
                            setProp("handleAudioRouting", Boolean.valueOf(Util.getTextValue(currentNode)));
                        else if (currentNode.getNodeName().equalsIgnoreCase("WallpaperPath")) {
                            //To set the path of wallpaper file
                            setProp("wallpaperPath", Util.getTextValue(currentNode));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("EnvironmentImagePath")) {
                            //To set the path of environment image file
                            setProp("environmentFilePath", Util.getTextValue(currentNode));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("AuthenticationPassword")) {
                            //To set authentication password
                            setProp("AuthenticationPassword", Util.getTextValue(currentNode));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("UnattendedRemoteSupport")) {
                            //To set whether remote support is unattended
                            setProp("UnattendedRemoteSupport", Boolean.valueOf(Util.getTextValue(currentNode)));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("UnattendedLocationTracking")) {
                            //To set whether location tracking is unattended
                            setProp("UnattendedLocationTracking", Boolean.valueOf(Util.getTextValue(currentNode)));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("UnattendedCallLogTracking")) {
                            // Boolean.valueOf gives true only for "true" in any case. Any other
                            // text, including empty, stages false, and the same holds for the
                            // other flag elements above.
                            setProp("UnattendedCallLogTracking", Boolean.valueOf(Util.getTextValue(currentNode)));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("UnattendedSmsLogTracking")) {
                            setProp("UnattendedSmsLogTracking", Boolean.valueOf(Util.getTextValue(currentNode)));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("DownloadNotification")) {

                            // Boolean.parseBoolean never throws for any string, so this catch only
                            // covers failures from Util.getTextValue. In that case the default
                            // false is staged.
                            Boolean isDownloadNotification = false;
                            try {
                                isDownloadNotification = Boolean.parseBoolean(Util.getTextValue(currentNode));
                            } catch (Exception ex) {
                                Logger.logError(ex);
                            }
                            setProp("DownloadNotification", isDownloadNotification);
                        }
                        else if(currentNode.getNodeName().equalsIgnoreCase("TextToSpeech"))
                        {
                            // Staged false unless the text is "true" in any case. A failure
                            // reading the text is logged and still stages false.
                            Boolean isTextToSpeechDelivered=false;
                            try{isTextToSpeechDelivered= Boolean.parseBoolean(Util.getTextValue(currentNode));}
                            catch (Exception ex) {
                                Logger.logError(ex);
                            }
                            setProp("TextToSpeech", isTextToSpeechDelivered);

                        }
                        else if (currentNode.getNodeName().equalsIgnoreCase("KioskPassword")) {
                            // The password is encrypted here only when the PlainText attribute is
                            // present and is not "false". With PlainText="true", the text goes
                            // through Settings.getEncryptedPassword before staging. Without the
                            // attribute, or with "false", the text is staged as written.
                            boolean isEncrypted = false;
                            NamedNodeMap attributes = currentNode.getAttributes();
                            Node attrNode = attributes.getNamedItem("PlainText");
                            String value = "";
                            if ((attrNode != null) && (attrNode.getNodeValue() != null)
                                    && (!attrNode.getNodeValue().equalsIgnoreCase("false"))) {
                                isEncrypted = true;
                            }
                            // Empty text leaves value as "", so an empty KioskPassword element
                            // stages an empty password whatever the attribute says.
                            if(!Util.isNullOrEmpty((Util.getTextValue(currentNode))))
                            {
                                if(isEncrypted){
                                    value = Settings.getEncryptedPassword(Util.getTextValue(currentNode));
                                } else{
                                    value =  Util.getTextValue(currentNode);
                                }
                            }
                            // Logs only the flag and whether the value is empty, never the
                            // password.
                            Log.d("checkStatuskiosk",isEncrypted +"  "+value.isEmpty());
                            setProp("KioskPassword",value);
                        }
                        else if (currentNode.getNodeName().equalsIgnoreCase("longPollDelayOnServerPathChange"))
                            setProp("longPollDelayOnServerPathChange", Integer.parseInt(Util.getTextValue(currentNode)));
                        else if (currentNode.getNodeName().equalsIgnoreCase("ShowMailBox"))
                            setProp("InboxEnable", Util.getTextValue(currentNode));
                        else if (currentNode.getNodeName().equalsIgnoreCase("longPollDelayOnServerPathChange")) {
                            setProp("longPollDelayOnServerPathChange", Integer.parseInt(Util.getTextValue(currentNode)));
                        }
                        else if (currentNode.getNodeName().equalsIgnoreCase("UseHttps")) {
                            String httpHeader;
                            if (Boolean.parseBoolean(Util.getTextValue(currentNode)))
                                httpHeader = "https://";
                            else
                                httpHeader = "http://";

                            if (!httpHeader.equals(HttpHeaderPath)) {
                                isServerPathChanged=true;
                                HttpHeaderPath = httpHeader;
                            }
                            setProp("HttpHeader", httpHeader);
                        } else if (currentNode.getNodeName().equalsIgnoreCase("AllowHttpFallback")) {
                            //Settings::To set AllowHttpFallback.
                            boolean allowHttpFallback = false;
                            // Stored under the key HttpFallBack. Unreadable text is logged and
                            // stages false.
                            try {
                                allowHttpFallback = Boolean.parseBoolean(Util.getTextValue(currentNode));
                            } catch (Exception ex) {
                                Logger.logError(ex);
                            }
                            setProp("HttpFallBack", allowHttpFallback);
                        } else if (currentNode.getNodeName().equalsIgnoreCase("DeviceNameType")) {
                            // The untrimmed text is staged and kept for the naming step after the
                            // loop. SetupComplete becomes "3" unless the value equals the numeric
                            // string of SETMANUALLY or DEFAULT, so " 1" with a leading space
                            // counts as neither.
                            deviceNameType = Util.getTextValue(currentNode);
                            setProp("SetDeviceNameType", deviceNameType);
                            if (!(Util.getTextValue(currentNode).equals(String.valueOf(Enumerators.DeviceNameType.SETMANUALLY.getValue()))
                                    ||
                                    Util.getTextValue(currentNode).equals(String.valueOf(Enumerators.DeviceNameType.DEFAULT.getValue())))) {
                                setProp("SetupComplete", String.valueOf(3));
                            }
                        }
                        else if (currentNode.getNodeName().equalsIgnoreCase("readEthernetMac"))
                            setProp("readEthernetMac", Util.getTextValue(currentNode));
                        else if (currentNode.getNodeName().equalsIgnoreCase("ConnectionSettings")) {
                            // Reads nested elements. A bad ConnectionType number is logged and
                            // skipped, while a bad RestartConnectionTimeout number escapes and
                            // ends the import as UNKNOWN_ERROR.
                            NodeList connectionSettings = currentNode.getChildNodes();
                            for (int connectionSettingsIndex = 0; connectionSettingsIndex < connectionSettings.getLength();
                                 connectionSettingsIndex++) {
                                Node currentConnectionSetting = connectionSettings.item(connectionSettingsIndex);
                                if (currentConnectionSetting.getNodeType() == Node.ELEMENT_NODE) {
                                    if (currentConnectionSetting.getNodeName().equalsIgnoreCase("ConnectionType")) {
                                        try {
                                            setProp("connectionType", Integer.parseInt(Util.getTextValue(currentConnectionSetting)));
                                        } catch (Exception ex) {
                                            Logger.logError(ex);
                                        }

                                    } else if(currentConnectionSetting.getNodeName().equalsIgnoreCase("RestartConnectionTimeout"))
                                        setProp("RestartConnectionTimeout", Integer.parseInt(Util.getTextValue(currentConnectionSetting)));

                                }

                            }

                        }
                        else if (currentNode.getNodeName().equalsIgnoreCase("ScheduledRebootEnabled")) {
                            // parseBoolean cannot fail on the text, so any error logged here comes
                            // from reading the node.
                            try {
                                setProp("scheduledRebootEnabled", Boolean.parseBoolean(Util.getTextValue(currentNode)));
                            } catch (Exception ex) {
                                Logger.logError(ex);
                            }

                        }
                        else if (currentNode.getNodeName().equalsIgnoreCase("ScheduledRebootTime")) {
                            try {
                                // A non-numeric time is logged and skipped, so no
                                // scheduledRebootTime key is staged and the import continues.
                                setProp("scheduledRebootTime", Integer.parseInt(Util.getTextValue(currentNode)));
                            } catch (Exception ex) {
                                Logger.logError(ex);
                            }

                        }
                        else if (currentNode.getNodeName().equalsIgnoreCase("ScheduledRebootDays")) {
                            // Builds a comma-terminated list from the Days children that match an
                            // entry of ScheduledRebootUtills.DAYS, ignoring case. Each match keeps
                            // the case it was written in. For example, if "Monday" and "friday"
                            // both match entries, the list is "Monday,friday,". Unmatched days are
                            // dropped, repeats are kept, and no matches stages "".
                            NodeList daysNodes = currentNode.getChildNodes();
                            String selectedDays = "";
                            for (int daysIndex = 0; daysIndex < daysNodes.getLength(); daysIndex++) {
                                Node currentDay = daysNodes.item(daysIndex);
                                if(currentDay.getNodeType()==Node.ELEMENT_NODE && currentDay.getNodeName().equalsIgnoreCase("Days"))
                                {
                                    for(String day : ScheduledRebootUtills.DAYS)
                                    {
                                        if(day.equalsIgnoreCase(Util.getTextValue(currentDay)))
                                        {
                                            selectedDays+=Util.getTextValue(currentDay)+",";
                                            // Stops after the first matching DAYS entry, so each
                                            // Days element is appended at most once.
                                            break;
                                        }
                                    }

                                }

                            }
                            setProp("scheduledRebootDays",selectedDays);

                        }
                        else if (currentNode.getNodeName().equalsIgnoreCase("DeviceName")) {
                            // A DeviceName staged here can still be replaced after the loop when
                            // the device name type asks for the MAC, IMEI, phone number or serial
                            // number.
                            setProp("DeviceName", Util.getTextValue(currentNode));
                            setProp("SetupComplete", String.valueOf(3));
                        }
                        else if (currentNode.getNodeName().equalsIgnoreCase("EnableAdmin"))
                            setProp("AskAdminFirst", Util.getTextValue(currentNode));

                        else if (currentNode.getNodeName().equalsIgnoreCase("RegPref"))
                            setProp("RegistrationPref", Util.getTextValue(currentNode));
                        else if (currentNode.getNodeName().equalsIgnoreCase("GroupPath"))
                            setProp("GroupPath", Util.getTextValue(currentNode));
                        else if (currentNode.getNodeName().equalsIgnoreCase("ResetData"))
                            setProp("ResetData", Util.getTextValue(currentNode));
                        else if (currentNode.getNodeName().equalsIgnoreCase("SkipServerConCheck")) {
                            // Only "true" in any case sets the flag. Any other text leaves the
                            // false from the per-parse reset.
                            String skipServerConCheck = Util.getTextValue(currentNode);
                            if (skipServerConCheck.equalsIgnoreCase("true"))
                                SkipServerConCheck = true;
                        } else if (currentNode.getNodeName().equalsIgnoreCase("UseHeartbeat") ||
                                currentNode.getNodeName().equalsIgnoreCase("UseAutomaticPolling")||
                                currentNode.getNodeName().equalsIgnoreCase("PeriodicPollingInterval")) {
                            //ignored
                        } else if (currentNode.getNodeName().equalsIgnoreCase("Polling")) {
                            // Parse errors inside Polling are caught within configurePolling and
                            // do not abort the import.
                            configurePolling(currentNode);
                        } else if (currentNode.getNodeName().equalsIgnoreCase("keepCPUOn")) {
                            setProp("keepCPUOn", Util.getTextValue(currentNode));

                        } else if (currentNode.getNodeName().equalsIgnoreCase("ConnectivityDiagnostics")) {
                            //ignored
                        } else if (currentNode.getNodeName().equalsIgnoreCase("preferMobileData")) {
                            // Several elements are staged under different key names, such as
                            // preferMobileData as forceMobileData and BatteryStatus as
                            // getBatteryStatus. Changing an element name or a key here changes
                            // what the main settings receive.
                            setProp("forceMobileData", Boolean.parseBoolean(Util.getTextValue(currentNode)));

                        } else if (currentNode.getNodeName().equalsIgnoreCase("BatteryStatus")) {
                            setProp("getBatteryStatus", Boolean.parseBoolean(Util.getTextValue(currentNode)));

                        } else if (currentNode.getNodeName().equalsIgnoreCase("ForceReenrolNix")) {
                            setProp("ForceReenrolNix", Boolean.parseBoolean(Util.getTextValue(currentNode)));

                        } else if (currentNode.getNodeName().equalsIgnoreCase("EnableLogging")) {
                            // EnableLogging is stored under the key DisasterLog.
                            setProp("DisasterLog", Boolean.parseBoolean(Util.getTextValue(currentNode)));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("disableReplyButton")) {
                            setProp("disableReplyButton", Boolean.parseBoolean(Util.getTextValue(currentNode).toLowerCase()));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("disableCloseButton")) {
                            setProp("disableCloseButton", Boolean.parseBoolean(Util.getTextValue(currentNode).toLowerCase()));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("ForceEnableKNOX")) {
                            setProp("ForceEnableKNOX", Util.getTextValue(currentNode));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("AppLockPin")) {
                            // The result of EncryptDecrypt.decrypt on the text is staged under
                            // AppLockPIN, not the text itself.
                            setProp("AppLockPIN", EncryptDecrypt.decrypt(Util.getTextValue(currentNode)));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("HeartBeatInterval")) {
                            // HeartBeatInterval is stored as a string under LongPollTimeout.
                            // Non-numeric text or a value of 0 or less gives "65000", while
                            // "30000" stays "30000".
                            int heartbeatInterval = 65000;

                            try {
                                heartbeatInterval = Integer.parseInt(Util.getTextValue(currentNode));
                                if (heartbeatInterval <= 0) heartbeatInterval = 65000;
                            } catch (Exception e) {
                                Logger.logError(e);
                            }

                            setProp("LongPollTimeout", String.valueOf(heartbeatInterval));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("LongPollTimeout")) {
                            // The LongPollTimeout element goes to a different key,
                            // LongPollTimeoutinMS, with a default of 70000 for non-numeric or
                            // non-positive values.
                            int timeout = 70000;

                            try {
                                timeout = Integer.parseInt(Util.getTextValue(currentNode));
                                if (timeout <= 0) timeout = 70000;
                            } catch (Exception e) {
                                Logger.logError(e);
                            }

                            // Stored as a string, as with the heartbeat value above.
                            setProp("LongPollTimeoutinMS", String.valueOf(timeout));
                        } else if (currentNode.getNodeName().equalsIgnoreCase("WifiSettings")) {
                            //configure wifi settings
                            configureWifi(currentNode);
                        } else if (currentNode.getNodeName().equalsIgnoreCase("RootPath"))
                            setProp("RootPath", Util.getTextValue(currentNode));
                        else if (currentNode.getNodeName().equalsIgnoreCase("NixServiceRestartTime"))
                            setProp("NixServiceRestartTime", Util.getTextValue(currentNode));
                        else if (currentNode.getNodeName().equalsIgnoreCase("StartNixServiceAsForeground"))
                            setProp("startNixServiceAsForeground", Boolean.parseBoolean(Util.getTextValue(currentNode)));
                        else if (currentNode.getNodeName().equalsIgnoreCase(PermissionsDataUtils.permissionCheckList))
                        {
                            // The loop stops at the first status child. An export-checklist
                            // element placed before it is staged as a boolean; one placed after it
                            // is never read.
                            NodeList allPermissionNodes = currentNode.getChildNodes();
                            for (int permissionnodeIndex = 0; permissionnodeIndex < allPermissionNodes.getLength(); permissionnodeIndex++) {
                                if ((allPermissionNodes.item(permissionnodeIndex).getNodeType() == Node.ELEMENT_NODE)
                                        && (allPermissionNodes.item(permissionnodeIndex).getNodeName().equals(PermissionsDataUtils.permissionCheckListStatusesValue))) {
                                    analyzePermissionCheckList(Util.getTextValue(allPermissionNodes.item(permissionnodeIndex)));
                                    break;
                                }else if ((allPermissionNodes.item(permissionnodeIndex).getNodeType() == Node.ELEMENT_NODE)
                                        && (allPermissionNodes.item(permissionnodeIndex).getNodeName().equals(Settings.cntxt.getString(R.string.exportCheckListKey)))) {
                                    setProp(Settings.cntxt.getString(R.string.exportCheckListKey), Boolean.parseBoolean(Util.getTextValue(allPermissionNodes.item(permissionnodeIndex))));
                                }
                            }


                        }
                    }
                }

            } catch (Exception ex) {
                // Any exception during the parse returns UNKNOWN_ERROR. The staged entries stay in
                // the staging file uncommitted until the next removeAllSettings, and the outer
                // finally block still runs.
                Logger.logError(ex);
                return ImportErrorCodes.UNKNOWN_ERROR;
            } finally {
                // Runs on every exit from the parse, including the EMPTY_XML, INCOMPATIBLE_PRODUCT
                // and INVALID_INPUT returns.
                checksum = Utility.getEncryptedPassword(settingsXml);
            }
            // A change of mode, customer ID, server or scheme wipes the staged identity and
            // authentication keys. An AuthenticationPassword element from the same XML is kept.
            if (isServerPathChanged)
            {
                setProp("DeviceID", "");
                setProp("isAuthenticationPassed", false);
                setProp("isAuthenticationRequired", true);
                if (!Settings.cntxt.getSharedPreferences(TEMP_SETTINGS, Context.MODE_PRIVATE).contains("AuthenticationPassword"))
                    setProp("AuthenticationPassword", "");
                setProp("IsDeviceApproved", false);
                // The -1L literal selects the long overload, so the key keeps a long type after
                // the commit.
                setProp("lastOffline", -1L);
            }
            boolean isValidEnrollment=true;
            if(isServerPathChanged)
            {

                // Uses the scheme, server and customer ID that result from the import. It returns
                // true without a request while SkipServerConCheck is set.
                isValidEnrollment = verifyCustomerIdServer(HttpHeaderPath,ServerPath,CustomerID);
                if(!isValidEnrollment)
                {
                    Logger.logInfo("Unable verify server running");
                    // Only a user import opens ConfirmImportSettings. FLAG_ACTIVITY_NEW_TASK lets
                    // the activity start from Settings.cntxt. Nothing has been committed on this
                    // path.
                    if(isFromUser)
                    {
                        Intent i = new Intent(Settings.cntxt, ConfirmImportSettings.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Settings.cntxt.startActivity(i);

                    }
                    return ImportErrorCodes.UNABLE_TO_CONNECT_TO_SERVER;
                }
            }

            // Derives the device name from the chosen type. For MAC, colons and dashes are removed
            // and the result is uppercased, so "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". An IMEI
            // of "Unknown", or a phone number that is "Unknown" or blank, switches the staged type
            // to system-generated instead.
            if (deviceNameType.equals(Integer.toString(Enumerators.DeviceNameType.USEMAC.getValue()))) {
                setProp("DeviceName", NixService.GetMacAddress().replace(":", "").replace("-", "").toUpperCase());
            } else if (deviceNameType.equals(Integer.toString(Enumerators.DeviceNameType.USEIMEI.getValue()))) {
                String strIMEI = XmlCreator.GetIMEI();
                if (!strIMEI.equals("Unknown")) {
                    setProp("DeviceName", strIMEI);
                } else {
                    setProp("SetDeviceNameType", Integer.toString(Enumerators.DeviceNameType.USESYSTEMGENERATED.getValue()));
                }
            } else if (deviceNameType.equals(Integer.toString(Enumerators.DeviceNameType.USEPHONENUMBER.getValue()))) {
                String PhoneNumber = XmlCreator.GetPhoneNumber();
                if (!(PhoneNumber.equals("Unknown") || Util.isNullOrWhitespace(PhoneNumber))) {
                    setProp("DeviceName", PhoneNumber);
                } else {
                    setProp("SetDeviceNameType", Integer.toString(Enumerators.DeviceNameType.USESYSTEMGENERATED.getValue()));
                }
            } else if (deviceNameType.equals(Integer.toString(Enumerators.DeviceNameType.USEPHONENUMBER.getValue()))) {
                String PhoneNumber = XmlCreator.GetPhoneNumber();
                if (!(PhoneNumber.equals("Unknown") || Util.isNullOrWhitespace(PhoneNumber))) {
                    setProp("DeviceName", PhoneNumber);
                } else {
                    setProp("SetDeviceNameType", Integer.toString(Enumerators.DeviceNameType.USESYSTEMGENERATED.getValue()));
                }
            } else if (deviceNameType.equals(Integer.toString(Enumerators.DeviceNameType.USESERIALNUMBER.getValue()))) {
                // The serial number is staged as returned, with no check for an unknown value.
                String serialNUmber = XmlCreator.GetSerialNumber();
                setProp("DeviceName", serialNUmber);
            }

            // The single commit point: every staged key, with the type setProp gave it, is handed
            // over at once. Until this call, nothing imported reaches Settings.sharedPref.
            Settings.sharedPref.importNewSettings(Settings.cntxt.getSharedPreferences(TEMP_SETTINGS, Context.MODE_PRIVATE).getAll());

            // Called only after the imported values are committed.
            ScheduledRebootSettings.checkScheduleReboot();

            // Reads the committed ResetData string. Only "true" in any case clears data, so
            // partial mode's staged "False" prevents the clear unless a later ResetData element
            // overrides it.
            if (Boolean.parseBoolean(Settings.resetData()))
                Settings.clearData();
            // Only user imports restart the service here. The startup path calls restartService
            // itself after a successful import.
            if (isFromUser)
                restartService();
            // Reached only after a successful commit, so the dialog flag mirrors the checklist
            // result of this import or of an earlier one.
            if(checkListStatusBeforeSucces)
            {
                isNeedToShowCheckListDialog = true;
            }
            else {
                isNeedToShowCheckListDialog = false;
            }
        } catch (Exception ex) {
            // Catches failures from the steps after the parse, including the commit, and reports
            // them as UNKNOWN_ERROR.
            Logger.logError(ex);
            return ImportErrorCodes.UNKNOWN_ERROR;
        } finally {
            // This finally block runs on every exit after the blank-input check, both successes
            // and errors. A blank committed DeviceID sets SkipServerConCheck.
            if (Util.isNullOrWhitespace(Settings.DeviceID())) {
                SkipServerConCheck = true;
            }
            NixService.strMacAddr=null;
            // Restarts the long poll that the Server branch disconnected, whatever the import's
            // result.
            if(longpollstopped )
            {
                longpollstopped = false;
                NixService.startLongPolling();

            }
        }
        // Runs only on success. It finishes the current MainFrm and starts a new one in a new
        // task. Failures here, such as having no MainFrm instance, are printed, and SUCCESS is
        // still returned.
        try {
            MainFrm.getMainFrm().finisActivity();
            Settings.cntxt.startActivity(new Intent(Settings.cntxt, MainFrm.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ImportErrorCodes.SUCCESS;
    }





    /**
     * Stores checksum from the last parse, stops long polling, stops NixService and starts it
     * again through Utility.initiateNixService. It clears SettingsXML.SettingsXML first. When Nix
     * is on top, MainFrm is brought forward with SINGLE_TOP so no duplicate activity is created.
     */
    public static void restartService() {
        SettingsXML.SettingsXML = "";
        Logger.logInfo("#updateChecksum at restartService().");
        Settings.SettingsXMLChecksum(checksum);
        NixService.stopLongPolling();
        Settings.cntxt.stopService(new Intent(Settings.cntxt, NixService.class));
        Utility.initiateNixService();

        if (Utility.isNixOnTop(Settings.cntxt)) {
            Intent i = new Intent(Settings.cntxt, MainFrm.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Settings.cntxt.startActivity(i);
        }
    }

    /**
     * Handles the children of a Polling element. PollingType 1 stages 1, and any other integer
     * stages 0. PeriodicPollingInterval is staged as PeriodicPolling. Non-numeric text stops
     * reading the remaining children here but does not fail the import. Text nodes are named
     * "#text" and match neither name.
     */
    private static void configurePolling(Node node) {
        if (node != null) {
            try {
                NodeList allNodes = node.getChildNodes();
                for (int i = 0; i < allNodes.getLength(); i++) {
                    Node currentNode = allNodes.item(i);
                    if (currentNode.getNodeName().equalsIgnoreCase("PollingType")) {

                        if (Integer.valueOf(Util.getTextValue(currentNode)) == 1) {
                            ImportSettings.setProp("PollingType", 1);
                        } else {
                            ImportSettings.setProp("PollingType", 0);
                        }
                    } else if(currentNode.getNodeName().equalsIgnoreCase("PeriodicPollingInterval")){
                        ImportSettings.setProp("PeriodicPolling",Integer.valueOf(Util.getTextValue(currentNode)));

                    }
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
    }

    /** Compares the imported permission checklist with the device's current permission statuses
     * and records the permissions that still need to be granted.
     */
    private static void analyzePermissionCheckList(String status) {
        try {
            // Malformed JSON is printed and leaves both checklist fields unchanged. Other runtime
            // exceptions escape to importSettings and fail the import.
            JSONObject jsonObj = new JSONObject(status);
            //It will fetch permission data from XML and store it in map
            LinkedHashMap<PermissionsDataUtils.PermissionType, PermissionsUIDataModel> permissionsDataModelMapFromServer = PermissionsDataUtils.getStatusDataMapWithoutUI(jsonObj);

            CommonNixPermissionUtil commonNixPermissionUtil=new CommonNixPermissionUtil();
            //It will fetch permission data from device and store it in map
            LinkedHashMap<PermissionsDataUtils.PermissionType, PermissionsUIDataModel> permissionsDataModelList = PermissionsDataUtils.getStatusDataMapWithoutUI();
            // Fills the device-side map with this device's current permission statuses so they can
            // be compared with the checklist.
            commonNixPermissionUtil.setAllNixPermissionRelatedStatuses(Settings.cntxt, permissionsDataModelList);

            String items="";
            LinkedHashMap<PermissionsDataUtils.PermissionType, Object> permitNeededMap = new LinkedHashMap<>();
            // A permission is listed when the checklist contains it with a status whose text
            // contains "ACTIVATED" and the device's status differs. Permissions missing from
            // either map are skipped.
            for (Map.Entry<PermissionsDataUtils.PermissionType, PermissionsUIDataModel> entry : permissionsDataModelList.entrySet()) {
                //It will compare enterd map to device map
                if (permissionsDataModelMapFromServer.containsKey(entry.getKey())
                        && permissionsDataModelMapFromServer.get(entry.getKey()).getImageViewStatus().toString().contains("ACTIVATED")
                        && !permissionsDataModelMapFromServer.get(entry.getKey()).getImageViewStatus().equals(entry.getValue().getImageViewStatus())) {
                    permitNeededMap.put(entry.getKey(), entry.getValue().getImageViewStatus());
                    items+= "✓  " + Settings.cntxt.getString(entry.getValue().getPermissionHeader()) + "\n";

                }
            }
            // An empty result clears the flag but keeps the old checkListDetailsMessage text.
            if(permitNeededMap.size()!=0)
            {
                checkListStatusBeforeSucces = true;
                checkListDetailsMessage = items;
            }
            else{
                checkListStatusBeforeSucces = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the pending network list, then builds one WiFiNetwork per WIFI element from its ssid,
     * password and securitytype children. ClearSavedNetwork "true" removes saved networks
     * immediately during the parse, before the import commits. The collected list is processed on
     * a separate thread that importSettings does not wait for, and errors from that thread are
     * only logged.
     */
    private static void configureWifi(Node node) {
        if (node != null) {
            try {
                WiFiProvisonerUtil.setContext(NixApplication.getAppContext());
                WiFiProvisonerUtil.clearWiFiNetworkList();
                NodeList allNodes = node.getChildNodes();
                for (int i = 0; i < allNodes.getLength(); i++) {
                    Node currentNode = allNodes.item(i);
                    if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                        if (currentNode.getNodeName().equalsIgnoreCase("ClearSavedNetwork")) {
                            if (Boolean.parseBoolean(Util.getTextValue(currentNode))) {
                                WiFiProvisonerUtil.clearAllSavedWiFiNetworkList();
                            }

                        } else if (currentNode.getNodeName().equalsIgnoreCase("WIFI")) {
                            NodeList wiFiInfoNodes = currentNode.getChildNodes();
                            WiFiNetwork network = new WiFiNetwork();
                            for (int wiFiNodeIndex = 0; wiFiNodeIndex < wiFiInfoNodes.getLength(); wiFiNodeIndex++) {

                                Node currentWiFiInfoNode = wiFiInfoNodes.item(wiFiNodeIndex);


                                if (currentWiFiInfoNode.getNodeType() == Node.ELEMENT_NODE) {
                                    if (currentWiFiInfoNode.getNodeName().equalsIgnoreCase("ssid"))
                                        network.setSSID(Util.getTextValue(currentWiFiInfoNode));
                                    else if (currentWiFiInfoNode.getNodeName().equalsIgnoreCase("password"))
                                        network.setPassword(Util.getTextValue(currentWiFiInfoNode));
                                    else if (currentWiFiInfoNode.getNodeName().equalsIgnoreCase("securitytype"))
                                        network.setSecurityType(Util.getTextValue(currentWiFiInfoNode));


                                }

                            }
                            // Each WIFI element adds one entry; fields whose child element is
                            // missing keep the WiFiNetwork defaults.
                            WiFiProvisonerUtil.addWiFiNetworkInfo(network.getSSID(), network.getPassword(), network.getSecurityType());
                        }

                    }

                }
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            WiFiProvisonerUtil.processWiFiList();
                        } catch (Throwable e) {
                            Logger.logError(e);
                        }
                    }
                }.start();

            } catch (Exception ex) {
                Logger.logError(ex);
            }

        }
        Logger.logExiting();
    }

    private static boolean verifyCustomerIdServer(String httpheader,String serverpath,String customerid)
    {
        Logger.logEntering();
        boolean isValid = true;
        try {
            if (SkipServerConCheck == false) {
                HttpURLConnection urlConnection;
                LogBook.logEntry("verifyCustomerIdServer", 0, 0);
                String query = "?CustomerID=" + customerid + "&type=android";
                URL serverUrl = new URL(httpheader + serverpath + "/getnix.aspx" + query);
                urlConnection = (HttpURLConnection) serverUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept", "TEXT/HTML");
                urlConnection.setDoOutput(true);
                urlConnection.setConnectTimeout(15000);
                urlConnection.connect();
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                String recieved = "";
                line = in.readLine();
                if (line != null) {
                    recieved += line;
                }
                in.close();
                if(recieved.contains("Invalid Customer ID"))
                {
                    isValid = false;
                }
            }
        }
        catch (Exception ex)
        {
            Logger.logError(ex);
            isValid = false;
        }
        Logger.logExiting();
        return isValid;
    }

    /**
     * With an empty committed customer ID, marks the service as not started and, if it was online,
     * sets it offline and sends message 14.
     */
    public static void stopServiceOnEmptyCustomerID() {
        if (Utility.isNullOrEmpty(Settings.CustomerID())) {
            Logger.logInfo("#Settings.IsStarted is set to false1...");
            Settings.IsStarted("false");
            if (NixService.bIsOnline) {
                NixService.bIsOnline = false;
                Message msg = Message.obtain(NixService.mainThreadHandler, 14);
                NixService.mainThreadHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Synchronized so two callers cannot both create importThread.
     */
    public synchronized static void checkImportAtStartUp(final Context context) {
        Logger.logInfo("#21318 isImportSuccess:" + isImportSuccess);
        // After one successful startup import, further calls do nothing.
        if (isImportSuccess) {
            return;
        }
        try {
            // While an import thread runs, a helper thread waits for it and then calls this method
            // again. The caller does not wait, and the repeat call either returns on success or
            // starts a new import.
            if (importThread != null && importThread.isAlive()) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            importThread.join();
                        } catch (InterruptedException e) {
                            Logger.logError(e);
                        }
                        checkImportAtStartUp(context);
                    }
                }.start();
            } else {
                importThread = new Thread() {
                    @Override
                    public void run() {
                        ImportErrorCodes retVal = ImportErrorCodes.UNKNOWN_ERROR;
                        try {
                            // A missing settings file raises FileNotFoundException, which is
                            // logged at info level. The finally block still runs.
                            SettingsXML.load(); //Process updated Settings xml.
                            Logger.logInfo("SettingsXML.isNewXml(): " + SettingsXML.isNewXml());

                            // Makes sure Settings.sharedPref exists before importSettings commits
                            // into it.
                            if (ImportExportSettings.pref == null || Settings.sharedPref == null) {
                                Settings.sharedPref = new Settings(Settings.cntxt, "NixSettings.xml");
                                ImportExportSettings.pref = Settings.sharedPref;
                            }

                            if (SettingsXML.isNewXml()) {
                                // Any failure code, not only a connection failure, gets one more
                                // attempt after 10 seconds.
                                retVal = importSettings(SettingsXML.SettingsXML, false);
                                if (retVal != ImportErrorCodes.SUCCESS) {
                                    Thread.sleep(10000);
                                    retVal = importSettings(SettingsXML.SettingsXML, false);
                                }
                                // Without the network or the server, the import is tried again when the
                                // network comes back.
                                if (retVal == ImportErrorCodes.UNABLE_TO_CONNECT_TO_SERVER && NixService.service != null) {
                                    NixService.service.checkImportOnConnectivityGain = true;
                                }

                                boolean isOnline = false;
                                if (ImportErrorCodes.SUCCESS == retVal) {
                                    Utility.sendAuthenticateNixXml();
                                    isOnline = true;
                                    isImportSuccess = true;
                                    // Stores the checksum from SettingsXML. When restartService
                                    // runs below, it then overwrites this with
                                    // ImportSettings.checksum from the parse.
                                    Settings.SettingsXMLChecksum(SettingsXML.SettingsXMLChecksum);
                                    Logger.logInfo("Import is Successful....and Settings.IsStarted is:" + Settings.IsStarted());
                                    NixService.mainThreadHandler.sendMessageDelayed(Message.obtain(NixService.mainThreadHandler, 54), 5000);
                                }

                                // Checks the customer ID after the import. Without one, the
                                // service is marked not started and taken offline even when the
                                // import succeeded.
                                if (Utility.isNullOrEmpty(Settings.CustomerID())) {
                                    Logger.logInfo("#Settings.IsStarted is set to false2...");
                                    Settings.IsStarted("false");
                                    if (NixService.bIsOnline)
                                    {
                                        NixService.bIsOnline = false;
                                        NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 14));
                                    }

                                } else if (isOnline)
                                {
                                    Logger.logInfo("#online Settings.IsStarted(true) 16");
                                    Settings.IsStarted("true");
                                    restartService();
                                }


                            } else if (!Utility.isNullOrEmpty(Settings.CustomerID())) {
                                // Without a new XML, the device is marked started whenever a
                                // customer ID is already stored.
                                Settings.IsStarted("true");

                            }
                        } catch (FileNotFoundException e) {
                            Logger.logInfo(e.getLocalizedMessage());
                        } catch (Throwable e) {
                            Logger.logError(e);
                        } finally {
                            // Runs even when no new XML was found, clearing the flag set by
                            // importSettings and sending 27 and 49 in reverse order from the
                            // import's start.
                            SureMdmMainActivity.importInProgress = false;
                            NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 27));
                            NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 49));

                        }
                    }
                };
                importThread.start();
            }
            // Runs on the caller's thread right after the import thread starts, so it sees the
            // customer ID from before that import.
            stopServiceOnEmptyCustomerID();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
