/*
 * Holds the names of the two VR preference files and three integer action codes.
 */
package com.zenvetra.vr;

public class VRAppConstants {
    public static final String APPS_FILE = "VRAPPS.xml";
    public static final String SETTINGS_FILE = "VRSSettings.xml";
    public static final int LAUNCH_HOME_SCREEN = 0;
    public static final int GRANT_PERMISSSION = 2;
    public static final int NOTIFY_APP_INFO_ADAPTER = 1;
}
