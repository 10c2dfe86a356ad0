/*
 * Writes timestamped log lines to a single text file, tagging each message with the calling class
 * and method taken from the current thread's stack. Settings live in static fields that setLog
 * replaces. Each logging method passes its text to writeLog, which writes only while the
 * disaster-log flag is on. appendTextFile does the file append: it deletes the file once it grows
 * past logFileSize and starts each new file with a device and product header from
 * getProductDetails. A shared StringBuffer is written out and emptied by flush, which setLog and
 * logError call.
 */
package com.zallaren.common.tool;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;

import com.zallaren.common.ui.ImportExportSettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;


/**
 * Custom logging utility
 *
 *
 */
public class Logger {

    //region Declarations

    /**
     * Tag for logging information.
     */
    private static final String TAG = "Acme";
    public static final boolean DEVELOPER_MODE = false;
    /**
     * Stack depth of the calling method.
     */
    private static final int STACK = 3;
    /**
     * Enables actual logging
     */
    private static boolean enableFileLog = true;
    /**
     * writeLog writes nothing unless this is true, so the enableFileLog checks in the log methods
     * only decide whether writeLog is reached.
     */
    private static boolean enableDisasterLog = false;
    private static final boolean enableLogCat = false;
    private static String fileName = "Acme.log";
    /**
     * Character threshold for the shared buffer; setLog reserves this much capacity when it is
     * positive, and zero or less turns buffering off.
     */
    private static int bufferSize = 0;
    private static String fullProductInfo = "Unknown";
    /**
     * Once getProductDetails has built the header, later changes to fileName or pkgName are not
     * reflected; the flag goes back to false only when building the header throws.
     */
    private static boolean validProductInfo = false;
    private static String pkgName = "UnKnown";
    /**
     * Static, so the "Logging Started" banner goes into the first write after the class loads and
     * never again in the same process.
     */
    private static boolean firstLogWritten = false;

    public static boolean GLOBAL_EXCEPTION_HANDLING = false;
    public static boolean GLOBAL_ANR_HANDLING = true;

    /**
     * Emptied after each flush, on any failed append, and whenever writeLog hits an error or finds
     * it above 2 MB.
     */
    private static final StringBuffer buffer = new StringBuffer();

    //endregion

    //region Public start/stop logging methods

    /**
     * Allow logging during debug sessions. Logging takes performance hit.
     */
    public static void setLog(boolean bEnableFileLog, boolean bDisasterLog, int bufferSize, int fileSizeInKb, String logFileName, String context) {
        try {
            // Buffering is being switched off, so pending text is written first; flush still
            // targets the old fileName because the fields are replaced only below.
            if (Logger.bufferSize > 0 && bufferSize <= 0) {
                flush();
            }

            // A change to either switch also drains pending text before the new settings take
            // effect.
            if (enableFileLog != bEnableFileLog || enableDisasterLog != bDisasterLog) {
                flush();
            }

            enableFileLog = bEnableFileLog;
            enableDisasterLog = bDisasterLog;
            Logger.bufferSize = bufferSize;
            // Example: 512 gives 524288 bytes, and appendTextFile deletes the file once its length
            // exceeds that; the int product overflows for inputs above 2097151.
            logFileSize = fileSizeInKb * 1024;
            fileName = logFileName;
            // The context argument is stored as-is and shown as "Package Name" in the product
            // header.
            pkgName = context;

            if (Logger.bufferSize > 0) {
                buffer.ensureCapacity(Logger.bufferSize);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //endregion

    //region Helper methods

    /**
     * Logs entry into the calling method.
     */
    public static final void logEntering() {
        try {
            if (enableFileLog) {
                // For a direct call from Foo.bar this yields "Entering com.x.Foo::bar".
                writeLog("Entering " + Thread.currentThread().getStackTrace()[STACK].getClassName() + "::" + Thread.currentThread().getStackTrace()[STACK].getMethodName());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs an exception together with the location where it occurred and its stack trace.
     *
     * @param t - Exception for logging
     */
    public static final void logError(Throwable t) {
        try {
            // Either flag passes this check, but writeLog still requires enableDisasterLog before
            // anything is written.
            if (enableFileLog | enableDisasterLog) {
                // Message can be 'null'
                writeLog(t.getClass().getCanonicalName() + " in " + Thread.currentThread().getStackTrace()[STACK].getClassName() + "::"
                        + Thread.currentThread().getStackTrace()[STACK].getMethodName() + ":::::"
                        + " Message: " + t.getMessage() + getStackTrace(t));
                // Drains the shared buffer after every error entry.
                flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //region Methods for product details

    public static final String getProductDetails() {
        try {
            if (validProductInfo) {
                return fullProductInfo;
            } else {
                try {
                    validProductInfo = true;

                    String productVersion = "Unknown";
                    String productName = "Unknown";
                    // Name and version come from the log path when it holds parentheses:
                    // "/sdcard/Acme(3.1).log" gives name "Acme" and version "3.1". If ")" comes
                    // before "(" or a "/" follows "(", substring throws and the catch below resets
                    // the header to "Unknown".
                    if (fileName.contains("(") && fileName.contains(")")) {
                        productVersion = fileName.substring(fileName.indexOf("(") + 1, fileName.indexOf(")"));
                        productName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.indexOf("("));
                    }
                    // Falls back to the installed package's versionName only when a preferences
                    // context exists; any failure keeps "Unknown".
                    if (productVersion.equalsIgnoreCase("Unknown") && ImportExportSettings.pref != null && ImportExportSettings.pref.context != null) {

                        try {
                            productVersion = ImportExportSettings.pref.context.getPackageManager().getPackageInfo(ImportExportSettings.pref.context.getPackageName(), 0).versionName;
                        } catch (Throwable ex) {
                            productVersion = "Unknown";
                        }
                    }
                    if (productName.equalsIgnoreCase("Unknown") && ImportExportSettings.pref != null && ImportExportSettings.pref.context != null) {
                        ApplicationInfo applicationInfo;
                        try {
                            applicationInfo = ImportExportSettings.pref.context.getApplicationInfo();
                            int stringId = ImportExportSettings.pref.context.getApplicationInfo().labelRes;
                            // A labelRes of 0 means the label is not a string resource, so the
                            // literal nonLocalizedLabel is used.
                            if (stringId == 0) {
                                productName = applicationInfo.nonLocalizedLabel.toString();
                            } else {
                                productName = ImportExportSettings.pref.context.getString(stringId);
                            }
                        } catch (Throwable e) {
                            productName = "Unknown";
                        }
                    }
                    fullProductInfo = "Device Model : " + Build.MODEL + ", Android OS : " + getAndroidOSInfo() + ", Product Name : " + productName + ", Product Version : " + productVersion + ", Package Name : " + pkgName;
                } catch (Exception e) {
                    // Clearing the flag makes the next call try again.
                    validProductInfo = false;
                    fullProductInfo = "Unknown";
                }
                return fullProductInfo;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    public static final String getAndroidOSInfo() {
        try {

            // Only API levels 3 to 17 get a codename; any other level is returned as its number,
            // e.g. "23".
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.CUPCAKE:
                    return "CUPCAKE";
                case Build.VERSION_CODES.DONUT:
                    return "DONUT";
                case Build.VERSION_CODES.ECLAIR:
                case Build.VERSION_CODES.ECLAIR_0_1:
                case Build.VERSION_CODES.ECLAIR_MR1:
                    return "ECLAIR";
                case Build.VERSION_CODES.FROYO:
                    return "FROYO";
                case Build.VERSION_CODES.GINGERBREAD:
                case Build.VERSION_CODES.GINGERBREAD_MR1:
                    return "GINGERBREAD";
                case Build.VERSION_CODES.HONEYCOMB:
                case Build.VERSION_CODES.HONEYCOMB_MR1:
                case Build.VERSION_CODES.HONEYCOMB_MR2:
                    return "HONEYCOMB";
                case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                    return "ICE CREAM SANDWICH";
                case Build.VERSION_CODES.JELLY_BEAN:
                    return "JELLY BEAN";
                case Build.VERSION_CODES.JELLY_BEAN_MR1:
                    return "JELLY BEAN2";
                default:
                    return "" + Build.VERSION.SDK_INT;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    //endregion

    /**
     * Logs exit from the calling method.
     */
    public static final void logExiting() {
        try {
            if (enableFileLog) {
                writeLog("Exiting " + Thread.currentThread().getStackTrace()[STACK].getClassName() + "::" + Thread.currentThread().getStackTrace()[STACK].getMethodName());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs an informational message.
     *
     * @param message - Message to be logged.
     */
    public static final void logInfo(String message) {
        try {
            if (enableFileLog) {
                // The message is quoted, e.g. com.x.Foo::bar - "saved", and a null message prints
                // as "null".
                writeLog(Thread.currentThread().getStackTrace()[STACK].getClassName() + "::" + Thread.currentThread().getStackTrace()[STACK].getMethodName() + " - "
                        + "\"" + message + "\"");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Logs a warning message.
     *
     * @param message - Message to be logged.
     */
    public static final void logWarn(String message) {
        try {
            // As in logError, either flag passes here; warnings carry a "WARNING! " prefix.
            if (enableFileLog | enableDisasterLog) {
                writeLog("WARNING! " + Thread.currentThread().getStackTrace()[STACK].getClassName() + "::" + Thread.currentThread().getStackTrace()[STACK].getMethodName() + " - "
                        + "\"" + message + "\"");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getStackTrace(Throwable exception) {
        try {
            StringBuilder result = new StringBuilder();
            // Each frame goes on its own line after a leading newline, so a throwable with no
            // recorded frames gives an empty string.
            for (StackTraceElement element : exception.getStackTrace()) {
                result.append("\n" + element.toString());
            }
            return result.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    //endregion

    // region Caching methods

    // 'msgString' can be 'null'
    private static final synchronized void writeLog(String msgString) {
        try {
            // Every message is appended to the file at once, framed by newlines and prefixed with
            // a Date.toString() timestamp.
            if (enableDisasterLog) {
                appendTextFile("\n" + (new Date()).toString() + " # " + msgString + "\n");
                // The shared buffer is handled only past bufferSize characters: it is written when
                // external storage is mounted and writable, and cleared only if that append
                // succeeded.
                if (buffer.length() > bufferSize) {

                    File filesDir = Environment.getExternalStorageDirectory();
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // check sdcard inserted
                    {
                        if (filesDir.exists() && filesDir.canWrite()) {
                            boolean bRet = appendTextFile(buffer.toString());
                            if (bRet) {
                                buffer.delete(0, buffer.length());
                            }
                        }
                    }
                    // A buffer still above 2,097,152 characters, for example because storage is
                    // unavailable, is dropped rather than left to grow.
                    if (buffer.length() > 2 * 1024 * 1024)  // 2 MB
                    {
                        buffer.delete(0, buffer.length());
                    }
                }
            }
        } catch (Throwable ex) {
            // Any Throwable, including an out-of-memory error, discards pending text.
            buffer.delete(0, buffer.length());
            ex.printStackTrace();
        }
    }

    public static void flush() {
        try {
            // Pending text is cleared even when appendTextFile reports failure.
            if (buffer.length() > 0) {
                appendTextFile(buffer.toString());
                buffer.delete(0, buffer.length());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 'inforStr' can be 'null'
    private static boolean appendTextFile(String inforStr) {
        boolean bRet = true;
        File file = new File(fileName);
        // The file is deleted whole, not trimmed, once it passes logFileSize bytes, so the write
        // below starts a new file.
        if (file.exists() && file.length() > logFileSize) {
            file.delete();
        }
        if (!file.exists()) {
            // A new file starts with the product header, and mkdirs creates any missing parent
            // folders.
            inforStr = getProductDetails() + "\n" + inforStr;
            // Create the directory if it does not exist
            (file.getParentFile()).mkdirs();
        }
        // Prepended after the header, so the file reads banner, then header, then the message.
        if (!firstLogWritten) {
            firstLogWritten = true;
            String banner = "****************" + "Logging Started" + "**********" + "\n";
            inforStr = banner + inforStr;
        }

        BufferedWriter wr = null;
        try {
            // Append mode keeps earlier entries, and the writer's buffer is sized to the text.
            wr = new BufferedWriter(new FileWriter(file, true), inforStr.length());
            wr.append(inforStr);
            wr.flush();
        } catch (Exception ex) {
            // A failed write returns false and also empties the shared buffer, so pending text is
            // lost on any I/O error.
            bRet = false;
            buffer.delete(0, buffer.length());
        } finally {
            Util.close(wr);
        }
        return bRet;
    }
    /**
     * Maximum log file size in bytes.
     */
    private static int logFileSize = 1024 * 1024 * 2;

    //endregion

}
