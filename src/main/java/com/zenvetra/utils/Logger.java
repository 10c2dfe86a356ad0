/*
 * Adds file-logging setup and legacy logging hooks on top of the shared library logger. initLogger
 * records whether file logging is on and passes that flag, the application context and a log file
 * path to the library. The *Old methods do nothing, except logErrorOld, which prints a non-null
 * throwable's stack trace.
 */
package com.zenvetra.utils;

import android.os.Environment;

import com.zallaren.common.tool.Util;
import com.zenvetra.Settings;

public class Logger extends com.zallaren.common.tool.Logger {
    private static boolean enableFileLog = false;
    private static String fileName = "SureMDM_Log.txt";

    public static void initLogger(boolean logFileEnableDisable) {
        try {            
            enableFileLog = logFileEnableDisable;
            // The log file sits directly in the external storage root, e.g.
            // <root>/SureMDM_Log.txt. A failure here is only printed, not rethrown.
            Util.refreshLoggerSettingsForNix(enableFileLog, Settings.cntxt, Environment.getExternalStorageDirectory().getPath()+"/"+ fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void logWarnOld(String message) {
    }

    public static void logInfoOld(String message) {
    }

    public static void logExitingOld() {
    }

    public static void logErrorOld(Throwable e) {
        if (null != e){
        	e.printStackTrace();
        }
    }

    public static void logEnteringOld() {
    }
}
