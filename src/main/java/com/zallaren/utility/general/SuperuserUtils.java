/*
 * Runs shell commands, often as root, to reboot or power off the device, stop, install or
 * uninstall packages, and move APKs into or out of /system. Nearly every shell operation goes
 * through executeCommands. It starts an sh or su process on a worker thread, feeds it the command
 * lines plus a final exit, and collects the output into a CommandLineResult while the caller waits
 * up to a timeout. Commands that change /system are sent as one batch: remount read-write, do the
 * work, then remount read-only. Callers read a null resultCode as a timeout or a failure to start
 * the shell.
 */
package com.zallaren.utility.general;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.UserManager;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;
import com.zenvetra.afw.AfwUtility;

import eu.chainfire.libsuperuser.Shell;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class SuperuserUtils {

    /**
     * Suffix appended to an APK path to hide it. disableApp appends it and enableApp strips it to
     * restore the original name.
     */
    public static final String BACKUP_EXT = ".surelockhome";

    /**
     * Filled in by background threads. Both buffers are StringBuffer, which is synchronized,
     * because a separate reader thread appends to each one.
     */
    public static class CommandLineResult {
        public final StringBuffer stdout = new StringBuffer();
        public final StringBuffer stderr = new StringBuffer();
        /**
         * Stays null until the process's waitFor returns. Null therefore means the shell is still
         * running, timed out, or never started. Otherwise it holds the shell's exit status, which
         * after a bare exit is the status of the last command run.
         */
        public Integer resultCode = null;
    }

    /**
     * Tries the platform reboot API first, then falls back to the shell "reboot" command. Returns
     * true only when the API call returned, or when the shell reported exit status 0 within 5
     * seconds.
     */
    public static boolean rebootDevice(Context context) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                try {
                    PowerManager powerManager = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
                    // Throws SecurityException when the app lacks reboot rights, which lands in
                    // the inner catch and falls through to the shell path.
                    powerManager.reboot(null);
                    return true;
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            return rebootDeviceUsingShell(context);
        } catch (Exception e) {
            Logger.logError(e);
        }

        return false;
    }

    /**
     * Sends "am force-stop" with the package name single-quoted. A null result code, meaning the
     * timeout expired before the shell exited, is logged and reported as false.
     */
    public static boolean killAppUsingShell(String packageName, int timeoutMills, Context context) {
        try {
            CommandLineResult result = executeCommands(new String[]{"am force-stop " + quoteForShell(packageName)}, timeoutMills, context);
            if(result.resultCode == null) {
                Logger.logWarn("Kill app timeout");
                return false;
            }
            return result.resultCode == 0;
        } catch (Throwable e) {
            Logger.logError(e);
        }

        return false;
    }

    /**
     * Uses the same timeout rule as killAppUsingShell, with a fixed 5-second wait.
     */
    private static boolean rebootDeviceUsingShell(Context context) {
        try {
            CommandLineResult result = executeCommands(new String[]{"reboot"}, 5000, context);
            if(result.resultCode == null) {
                Logger.logWarn("reboot timeout");
                return false;
            }
            return result.resultCode == 0;
        } catch (Throwable e) {
            Logger.logError(e);
        }

        return false;
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into close-quote, escaped
     * quote, reopen. For example, it's becomes 'it'\''s', so spaces and shell metacharacters reach
     * the command literally.
     */
    private static String quoteForShell(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Returns the path up to its last separator, ignoring one trailing separator. For example,
     * /data/app/com.x-1/base.apk gives /data/app/com.x-1, and /data/app/dir/ gives /data/app
     * because the search starts before the final slash.
     */
    private static String getParentDirPath(String path) {
        boolean endsWithSlash = path.endsWith(File.separator);
        return path.substring(0, path.lastIndexOf
                (File.separatorChar, endsWithSlash ? path.length() - 2 : path.length() - 1));
    }

    /**
     * Returns true only when appDirPathToCheck has no trailing "/" and differs, ignoring case,
     * from appDirPath. Callers use this to tell an app's own folder from a shared apps root.
     */
    private static final boolean doesAppFolderExists(Context context, String appDirPath, String appDirPathToCheck) {
        boolean status = false;
        try {
            if (appDirPathToCheck.endsWith("/")) {
                status = false;
            } else if (appDirPath.equalsIgnoreCase(appDirPathToCheck)) {
                status = false;
            } else {
                status = true;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return status;
    }

    //Checks if super user permissions granted
    public static final boolean canExecuteSU(Context context) {
        try {
            // Passing null commands sends only "exit". The shell's status is then 0 exactly when
            // the su process started and ran. Whether su or plain sh is used follows the
            // three-argument executeCommands rule.
            SuperuserUtils.CommandLineResult result = executeCommands(null, 5000, context);
            if (result.resultCode != null) return result.resultCode == 0;
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Checks if su exists in path
     */
    public static final boolean doesSUexist(Context context) {
        for (String path : getEnvPaths()) {
            File su = new File(path, "su");
            if (!Util.doesFileExists(su.getAbsolutePath())) continue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !su.canExecute()) continue;
            return true;
        }
        return false;
    }

    /*
     * Returns the existing directories listed in PATH
     */
    private static final Set<String> getEnvPaths() {
        // A TreeSet removes duplicate PATH entries and keeps them sorted, so each directory is
        // checked once.
        Set<String> paths = new TreeSet<String>();
        try {
            // If PATH is unset, split throws NullPointerException. The catch then returns an empty
            // set, and both su lookups report false.
            String pathVariable = System.getenv("PATH");
            String[] pathEntries = pathVariable.split(":");
            if (pathEntries != null) {
                for (String p : pathEntries) {
                    if (Util.doesDirectoryExists(p.trim()))
                        paths.add(p.trim());
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return paths;
    }

    /**
     * Expects a path that ends with the backup suffix and renames it back to its original name.
     * Nothing happens if that path does not exist. The shell result is not inspected.
     */
    public static void enableApp(String path, Context context) throws IOException, InterruptedException, Throwable {
        File srcDir = new File(path);
        if (srcDir.exists()) {
            // The partition is the text before the second "/". For example, /system/app/X.apk
            // gives /system, which is then remounted.
            String partitionName = path.substring(0, StringUtils.indexOf(path, "/", 1));
            // Only on a /system path is the matching .odex also renamed. Otherwise the third
            // command is an empty string, which becomes a blank line the shell ignores. The
            // 1-second timeout does not stop the commands, only how long this call waits.
            SuperuserUtils.executeCommands(new String[]{"mount -o remount,rw /dev/null " + quoteForShell(partitionName),
                            "mv " + quoteForShell(srcDir.getPath()) + " " + quoteForShell(path.replace(SuperuserUtils.BACKUP_EXT, "")),
                            (partitionName.contains("/system") ? "mv " + quoteForShell(path.replace(".apk", ".odex")) + " " + quoteForShell(path.replace(".apk", ".odex").replace(SuperuserUtils.BACKUP_EXT, "")) : ""),
                            "mount -o remount,ro /dev/null " + quoteForShell(partitionName)},
                    1000, context);
        }
    }

    /**
     * The reverse of enableApp. It renames the APK (and on /system its .odex) to carry the backup
     * suffix, but only when no suffixed copy exists yet, so repeated calls do not overwrite an
     * earlier backup.
     */
    public static void disableApp(String path, Context context) throws IOException, InterruptedException, Throwable {
        File destDir = new File(path + SuperuserUtils.BACKUP_EXT);
        if (!destDir.exists()) {
            String partitionName = path.substring(0, StringUtils.indexOf(path, "/", 1));
            SuperuserUtils.executeCommands(new String[]{"mount -o remount,rw /dev/null " + quoteForShell(partitionName),
                    "mv " + quoteForShell(path) + " " + quoteForShell(destDir.getPath()),
                    (partitionName.contains("/system") ? "mv " + quoteForShell(path.replace(".apk", ".odex")) + " " + quoteForShell(path.replace(".apk", ".odex") + SuperuserUtils.BACKUP_EXT) : ""),
                    "mount -o remount,ro /dev/null " + quoteForShell(partitionName)}, 1000, context);
        }
    }

    /**
     * Runs without forcing su. The four-argument overload then picks plain sh or su based on the
     * context.
     */
    public static synchronized CommandLineResult executeCommands(final String[] cmds, final int timeoutMills, final Context context) throws IOException, InterruptedException, Throwable {
        return executeCommands(cmds, timeoutMills, context, false);
    }


    /**
     * Returns as soon as the worker thread finishes or the timeout passes, whichever comes first.
     * A timeout of zero or less skips the wait entirely, so resultCode is normally still null on
     * return. The synchronized lock covers only this wait. Threads started here can keep running
     * and writing into the returned result afterwards.
     */
    public static synchronized CommandLineResult executeCommands(final String[] cmds, final int timeoutMills, final Context context, final boolean executeAsSuperUser) throws IOException, InterruptedException, Throwable {

        // Shared with the worker and both reader threads, which fill it in while the caller may
        // already hold it.
        final CommandLineResult result = new CommandLineResult();

        Thread th = new Thread(new Runnable() {
            public void run() {
                Process process = null;
                try {
                   // With executeAsSuperUser set, su is always used.
                   if(executeAsSuperUser) {
                        process = Runtime.getRuntime().exec(new String[]{"su", "-c", "sh"});
                    } else {
                        // Otherwise plain sh is used only when a context is given and the
                        // signature-permission check passes. A null context, as in
                        // checkDataAppsDir(), always goes through su.
                        process =    (context != null && HideBottomBarUtility
                                           .hasSignaturePermissionsStatic(context))
                                           ? Runtime.getRuntime().exec
                                                   (new String[]{"sh"})
                                           : Runtime.getRuntime().exec(new String[]{"su", "-c", "sh"});
                    }


                    // Copied to a final local so the anonymous reader threads can capture the
                    // process.
                    final Process p = process;


                    //create a thread to read from the STDOUT stream
                    new Thread() {
                        // Drains stdout one byte at a time into result.stdout. Each byte is cast
                        // to a char, so multi-byte UTF-8 output is appended as separate
                        // characters.
                        public void run() {
                            BufferedInputStream bis = null;
                            try {
                                bis = new BufferedInputStream(p.getInputStream());
                                int c;

                                // Both streams must be drained at the same time as the commands
                                // are written. Otherwise a shell that fills its output pipe
                                // blocks, and waitFor never returns.
                                while ((c = bis.read()) != -1) {
                                    result.stdout.append((char) c);
                                }


                            } catch (Throwable e) {
                                Logger.logError(e);
                            } finally {
                                Util.close(bis);
                                // Each reader destroys the process when its stream ends. The
                                // stream ends when the shell exits, so this runs only after all
                                // commands have finished.
                                Util.destroy(p);
                            }
                        }
                    }.start();


                    //create a thread to read from the STDERR stream
                    new Thread() {
                        public void run() {
                            BufferedInputStream bis = null;
                            try {
                                bis = new BufferedInputStream(p.getErrorStream());
                                int c;
                                while ((c = bis.read()) != -1) {
                                    result.stderr.append((char) c);
                                }

                                Logger.logInfo("#SuperUserUtils ErrorStream for cmd " + cmds + " : " + (result.stderr != null ? result.stderr.toString() : "Error output is null"));
                            } catch (Throwable e) {
                                Logger.logError(e);
                            } finally {
                                Util.close(bis);
                                Util.destroy(p);
                                Logger.flush();
                            }
                        }
                    }.start();

                    //write startup commands and flush them
                    BufferedOutputStream bos = null;
                    // Each command is written, followed by the platform line separator, then
                    // flushed, with a 1 ms pause before the next. The shell therefore receives one
                    // line per array element, in order.
                    try {
                        bos = new BufferedOutputStream(p.getOutputStream());

                        if (cmds != null) {
                            for (final String cmd : cmds) {
                                bos.write(cmd.getBytes("UTF-8"));
                                bos.write(System.getProperty("line.separator").getBytes("UTF-8"));
                                bos.flush();
                                Thread.sleep(1);
                            }
                        }

                        //end the shell session
                        bos.write("exit".getBytes("UTF-8"));
                        // A final "exit" line ends the session. Without it the interactive shell
                        // would wait for more input, and waitFor would block until the caller's
                        // timeout.
                        bos.write(System.getProperty("line.separator").getBytes("UTF-8"));
                        bos.flush();

                        //wait till the process completes
                        result.resultCode = p.waitFor();
                        // The captured output is logged only after the exit status is known.
                        Logger.logInfo("RESULT:(" +  result.resultCode + "): START");
                        if(!Util.isNullOrEmpty(result.stdout.toString())) {
                            Logger.logInfo(result.stdout.toString());
                        }

                        if (!Util.isNullOrEmpty(result.stderr.toString())) {
                            Logger.logInfo(result.stderr.toString());
                        }
                        Logger.logInfo("RESULT: END");
                    } catch (Throwable e) {
                        Logger.logError(e);
                    } finally {
                        Util.close(bos);
                        Util.destroy(p);
                    }
                } catch(Exception e) {
                    Logger.logInfo(e.getLocalizedMessage());
                }
            }
        });
        // The command session runs on its own thread so that the caller can bound its wait with
        // join.
        th.start();

        //wait for the thread to complete
        if (timeoutMills > 0) {
            try {
                // If the calling thread is interrupted, the wait is retried up to eight more times
                // (i from 7 down to 0). Each retry waits the full timeout again, so the worst case
                // is nine timeouts in total.
                th.join(timeoutMills);
            } catch (InterruptedException e) {
                Logger.logError(e);
                for(int i = 7; i >= 0; i--) {
                    try {
                        if (timeoutMills > 0) {
                            Logger.logInfo("InterruptedException Inside Superuserutils wait for " + timeoutMills + " secs more.Retry count " + i);
                            th.join(timeoutMills);
                        }
                    } catch (InterruptedException e1) {
                        Logger.logError(e1);

                    }
                }
            }
        }
        // The result is returned whether or not the worker finished. A null resultCode tells the
        // caller the wait ran out.
        return result;
    }

    /**
     * Runs the given argument array directly through Runtime.exec, with no shell and no input, and
     * returns immediately. A third thread sets resultCode later, so callers that read it straight
     * away usually see null.
     */
    public static synchronized CommandLineResult execute(final String[] cmds) throws InterruptedException, IOException, Throwable {

        // Any failure to start the process is thrown to the caller, which is unlike
        // executeCommands where it is only logged.
        final Process p = Runtime.getRuntime().exec(cmds);
        final CommandLineResult result = new CommandLineResult();
        //create a thread to read from the STDOUT stream
        new Thread() {
            public void run() {
                BufferedInputStream bis = new BufferedInputStream(p.getInputStream());
                int c;
                try {
                    while ((c = bis.read()) != -1) {
                        result.stdout.append((char) c);
                    }
                } catch (Throwable e) {
                    Logger.logInfo(e.getLocalizedMessage());
                } finally {
                    Util.close(bis);
                    Util.destroy(p);
                }
            }
        }.start();


        //create a thread to read from the STDERR stream
        new Thread() {
            public void run() {
                BufferedInputStream bis = new BufferedInputStream(p.getErrorStream());
                int c;
                try {
                    while ((c = bis.read()) != -1) {
                        result.stderr.append((char) c);
                    }

                    Logger.logInfo("#SuperUserUtils ErrorStream for cmd " + cmds + " : " + result.stderr);
                } catch (Throwable e) {
                    Logger.logInfo(e.getLocalizedMessage());
                } finally {
                    Util.close(bis);
                    Util.destroy(p);
                    Logger.flush();
                }
            }
        }.start();

        // Waits for the process on its own thread so that execute itself never blocks.
        new Thread() {
            public void run() {

                try {
                    //wait till the process completes
                    result.resultCode = p.waitFor();
                } catch (Throwable e) {
                    Logger.logInfo(e.getLocalizedMessage());
                } finally {
                    Util.destroy(p);
                }
            }
        }.start();
        return result;
    }

    /**
     * Opens sh, or su when runAsSU is true, and writes every scanner line followed by "\n". It
     * then sends "exit" and closes the input. It returns without waiting for the process or
     * reading its output.
     */
    private static void runScriptFromScanner(Scanner scanner, boolean runAsSU) {
        String cmd = "sh";
        if (runAsSU) {
            cmd = "su";
        }

        try {
            Process su = Runtime.getRuntime().exec(cmd);
            DataOutputStream outs = new DataOutputStream(su.getOutputStream());
            // Each line is flushed as it is written, so the shell receives the script line by
            // line.
            while (scanner.hasNextLine()) {
                outs.writeBytes(scanner.nextLine() + "\n");
                outs.flush();
            }
            outs.writeBytes("exit\n");
            outs.flush();
            outs.close();
        } catch (Throwable e) {
            Logger.logInfo(e.getLocalizedMessage());
        }
        Logger.logExiting();
    }

    /**
     * Does nothing when runScript is false. A missing file is logged instead of thrown, and any
     * other Throwable is logged as an exit and rethrown.
     */
    public static void runShellScript(String path, boolean runScript, boolean runAsSU) {

        Logger.logEntering();
        if (runScript) {
            try {
                Scanner scanner = null;

                try {
                    scanner = new Scanner(new File(path));
                    if (scanner != null) {
                        runScriptFromScanner(scanner, runAsSU);
                    }
                } catch (FileNotFoundException e) {
                    Logger.logError(e);
                }
            } catch (Throwable t) {
                Logger.logExiting();
                // The exit is logged here as well, so that the rethrown case still records it.
                throw t;
            }
        }
        Logger.logExiting();
    }

    /**
     * Runs pm through su via execute and does not wait for the result. Failures to start the
     * process are only logged.
     */
    public static void enableAndroidSettings() {
        try {
            SuperuserUtils.execute(new String[]{"su", "-c", "pm enable com.android.settings"});
        } catch (InterruptedException e1) {
            Logger.logError(e1);
        } catch (IOException e1) {
            Logger.logError(e1);
        } catch (Throwable e1) {
            Logger.logError(e1);
        }
    }


    /**
     * The counterpart of enableAndroidSettings. It asks pm to disable the same package and ignores
     * the result.
     */
    public static void disableAndroidSettings() {
        try {
            SuperuserUtils.execute(new String[]{"su", "-c", "pm disable com.android.settings"});
        } catch (InterruptedException e1) {
            Logger.logError(e1);
        } catch (IOException e1) {
            Logger.logError(e1);
        } catch (Throwable e1) {
            Logger.logError(e1);
        }
    }

    /**
     * Copies a user-installed app into the system partition. When /system/priv-app exists it uses
     * priv-app, otherwise /system/app. Returns true only when the copy command's exit status,
     * passed through "(exit $copied)", is 0. Apps already flagged as system or located under
     * /system/ are left alone, and the method returns false.
     */
    public static boolean copyToSystemFolder(Context context, String packageName) {
        boolean status = false;
        CommandLineResult result = null;
        try {
            // Throws NameNotFoundException for an unknown package, which the outer catch turns
            // into false.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                return false;
            }

            boolean isSystemApp;
            isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
            boolean isUserInstalled;

            // Treated as user-installed whenever the APK path is not under /system/.
            isUserInstalled = !applicationInfo.sourceDir.startsWith(SYSTEM);


            // The default target is /system/app/<package>.apk, copied with cat so the file is
            // rewritten in place.
            if (!isSystemApp && isUserInstalled) {
                String targetAppPath = "/system/app/" + packageName + ".apk";
                String copyCmd = "cat " + quoteForShell(applicationInfo.sourceDir) + " > " + quoteForShell(targetAppPath);
                String parentDirPath;
                boolean isDir = false;
                // For example, /data/app/com.x-1/base.apk gives /data/app/com.x-1, while a flat
                // /data/app/com.x-1.apk gives /data/app.
                parentDirPath = getParentDirPath(applicationInfo.sourceDir);
                boolean doesSystemPrivAppExists = false;
                doesSystemPrivAppExists = Util.doesDirectoryExists(SYSTEM_PRIVAPP);
                if (doesSystemPrivAppExists) {
                    // True when the APK sits in its own folder rather than directly in /data/app.
                    // In that case the whole folder is copied, keeping its attributes, to a
                    // priv-app directory named after the app label with whitespace removed. For
                    // example, a label of My App becomes /system/priv-app/MyApp.
                    if (doesAppFolderExists(context, DATA_APP, parentDirPath) == true) {
                        targetAppPath = SYSTEM_PRIVAPP + "/" + ((String) context.getPackageManager().
                                getApplicationLabel(applicationInfo)).replaceAll("\\s+", "");
                        copyCmd = "cp -r -p  " + quoteForShell(parentDirPath) + " " + quoteForShell(targetAppPath);
                        isDir = true;
                    } else {
                        // A flat install in /data/app is copied as a single file named after the
                        // package.
                        targetAppPath = SYSTEM_PRIVAPP + "/" + packageName + ".apk";
                        copyCmd = "cat " + quoteForShell(applicationInfo.sourceDir) + " > " + quoteForShell(targetAppPath);
                    }
                }
                // Runs as su: clears any old copy, copies, opens permissions, then restores
                // read-only. The return value depends only on this batch, and is the copy's.
                result = executeCommands(new String[]{"mount -o remount,rw /dev/null /system",
                        removeFileCommand(targetAppPath), copyCmd + "; copied=$?",
                        "chmod -R 777 " + quoteForShell(targetAppPath),
                        "mount -o remount,ro /dev/null /system", "(exit $copied)"}, 25000, context, true);
                // From Lollipop on, the installed source under /data is removed after a successful
                // copy, whether it is a folder or a single APK.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && result != null && result.resultCode != null && result.resultCode == 0) {
                    executeCommands(new String[]{"mount -o remount,rw /dev/null /system",
                            "rm -rf " + quoteForShell(isDir == true ? parentDirPath : applicationInfo.sourceDir),
                            "chmod -R 777 " + quoteForShell(targetAppPath),
                            "mount -o remount,ro /dev/null /system"}, 25000, context, true);
                }
                // Only the status of the first batch counts. The cleanup batch above does not
                // change the return value.
                if (result != null && result.resultCode != null && result.resultCode == 0) {
                    status = true;
                }
            }
        } catch (Throwable t) {
            Logger.logError(t);
        } finally {
            // Returning from finally means status is always returned, even when a Throwable was
            // logged.
            return status;
        }
    }

    /**
     * Builds the "rm -r" line that clears an old copy before copying. For the exact paths /system,
     * /system/app and /system/priv-app, compared ignoring case, it returns an empty string, which
     * the shell receives as a blank line. A whole partition root is therefore never passed to rm.
     */
    public static String removeFileCommand(String dirPath){

        if (dirPath.equalsIgnoreCase("/system") || dirPath.equalsIgnoreCase("/system/app")
        || dirPath.equalsIgnoreCase("/system/priv-app") ){
            return "";
        }
        return "rm -r " + quoteForShell(dirPath);
    }

    /**
     * Removes this app's own files from /system. The APK and package info come from
     * context.getPackageName(). packageName is used only for checkDataAppsDir, which runs first
     * unless isPacOS is true. Returns false only when an exception is thrown, not when the shell
     * command fails.
     */
    public static boolean deleteFromSystemFolder(Context context, boolean isPacOS, String packageName) {
        boolean status = true;
        try {
            if(!isPacOS)
            {
                checkDataAppsDir(context, packageName);
            }
            PackageManager packageManager = context.getPackageManager();
            // The default target is /system/app/<label>.apk, used when the app is user-installed
            // and not a system app.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            String appName = String.valueOf(context.getPackageManager().getApplicationLabel(applicationInfo));
            String sourceAppNameToDelete = "/system/app/" + appName +  ".apk";
            // One specific label maps to a shorter prefix. The prefix is used only for the
            // /data/app wildcard cleanup in the isPacOS branch.
            String fileName = appName.equalsIgnoreCase("NixAgent") ? "nix" : appName;
            boolean isSystemApp;
            boolean isUserInstalled;
            if (applicationInfo != null) {
                isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
                isUserInstalled = !applicationInfo.sourceDir.startsWith(SYSTEM);
                // For a system install, removes the parent folder when priv-app exists and the
                // parent is neither priv-app nor /system/app itself. Otherwise only the APK file is
                // removed.
                if (!isUserInstalled || isSystemApp) {
                    // For example, /system/priv-app/Foo/Foo.apk gives /system/priv-app/Foo, and
                    // that whole folder is removed. /system/app/Foo.apk gives /system/app, which
                    // matches the exclusion, so only the APK itself is removed.
                    sourceAppNameToDelete = getParentDirPath(applicationInfo.sourceDir);
                    boolean flag = false;
                    flag = Util.doesDirectoryExists(SYSTEM_PRIVAPP);
                    if (flag) {
                        flag = doesAppFolderExists(context, SYSTEM_PRIVAPP, sourceAppNameToDelete)
                                && doesAppFolderExists(context, "/system/app", sourceAppNameToDelete);
                    }
                    if (!flag) {
                        sourceAppNameToDelete = applicationInfo.sourceDir;
                    }
                }
            }

            // Runs through the context-selected shell, not forced su, with a 25-second wait.
            String deleteCommand = "rm -r " + quoteForShell(sourceAppNameToDelete);
            executeCommands(new String[]{"mount -o remount,rw /dev/null /system",
                    deleteCommand, "mount -o remount,ro /dev/null /system"}, 25000, context);
            if(isPacOS ) {
                // The name sits between unquoted wildcards, so the glob still expands. For
                // example, foo matches every /data/app entry whose name contains foo.
                executeCommands(new String[]{"mount -o remount,rw /dev/null /system",
                        "rm -r /data/app/*" + quoteForShell(fileName.toLowerCase(Locale.getDefault())) + "*",
                        "mount -o remount,ro /dev/null /system"}, 25000, context);
            }
        } catch (Throwable e) {
            status = false;
            Logger.logError(e);
        }
        return status;
    }

    /**
     * Makes sure a copy of the APK exists in /data/app. If ls lists nothing matching appName, a
     * fixed APK under /system/app is copied there as <appName>-1.apk and given mode 644. Nothing
     * is copied when the listing timed out.
     */
    public static void checkDataAppsDir(Context context, String appName) {

        try {
            CommandLineResult result = executeCommands(new String[]{"ls /data/app/" + quoteForShell(appName) + "*.apk"}, 5000, context);

            if (result.resultCode != null) {
                String stdOutput = result.stdout.toString();

                // ls writes its "no such file" message to stderr, so a missing file usually shows
                // up as empty stdout. The text check covers shells that print it to stdout
                // instead.
                if (isNullOrEmpty(stdOutput)
                        || stdOutput.toLowerCase().contains("no such file or directory")
                        || !stdOutput.contains(appName)) {
                    executeCommands(new String[]{"cat /system/app/SureLock.apk > /data/app/" + quoteForShell(appName) + "-1.apk"
                            , "chmod 644 /data/app/" + quoteForShell(appName) + "-1.apk"}, 5000, context);
                }
            }
        } catch (Throwable t) {
            Logger.logError(t);
        }
    }

    /**
     * The trailing slash keeps a path such as /systemfoo from counting as a system path.
     */
    private static final String SYSTEM = "/system/";
    private static final String DATA_APP = "/data/app";
    private static final String SYSTEM_APP = "/system/app/";
    private static final String SYSTEM_PRIVAPP = "/system/priv-app";

    /**
     * Whitespace-only strings count as empty, as do null and "".
     */
    public static boolean isNullOrEmpty(String str) {
        if (str == null || str.equals("") || str.trim().length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Installs the APK at file through pm, adding -r when its package is already installed.
     * Returns true only when pm exits with 0 within two minutes, stderr has no "exception", and
     * stdout has no "Failure". An archive that cannot be parsed leaves info null, which fails in
     * the Exception branch and yields false.
     */
    public static boolean install(Context context, String file) {
        boolean status = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // The package name is read from the archive itself, so that the installed check
            // matches the package that pm will install.
            PackageInfo info = packageManager.getPackageArchiveInfo(file, 0);
            String packageName = info.packageName;
            file = quoteForShell(file);
            CommandLineResult result = null;
            try {
                StringBuilder strBuilder = new StringBuilder();
                // When this app is a profile owner, the user handle is read through reflection on
                // UserManager, and the install is aimed at that user with --user. If reflection
                // fails, the flag is simply left out.
                if(AfwUtility.isProfileOwnerApp(context)) {
                    String userID = null;
                    try {
                        Method method = UserManager.class.getMethod("getUserHandle");
                        userID = String.valueOf(method.invoke(context.getSystemService(Context.USER_SERVICE)));

                    } catch (Throwable t) {
                        Logger.logError(t);
                        userID = null;
                    }
                    if(userID != null) {
                        strBuilder.append("--user " + userID + " ");
                    }
                }

                // A linear scan over all installed packages. See packageExists.
                boolean packageExists = packageExists(packageManager, packageName);
                if (packageExists) {
                    result = executeCommands(new String[]{"pm install -r " + strBuilder.toString() + file}, 120000, context);
                } else {
                    result = executeCommands(new String[]{"pm install " +strBuilder.toString() + file}, 120000, context);
                }
                Logger.logInfo("Silent Install status of " + file + ":" + (result != null && result.resultCode == 0));
            } catch (Throwable t) {
                Logger.logError(t);
            }
            // A positive exit status or an "exception" in stderr counts as failure even if pm
            // printed nothing else.
            if (result == null || result.resultCode == null
                    || result.resultCode > 0
                    || (result.stderr != null && Util.containsIgnoreCase(result.stderr.toString(), "exception"))) {
                return false;
            }
            String stdOutput = result.stdout.toString();
            // Newlines are removed first so that the "Failure" check sees the output as one line.
            stdOutput = stdOutput.replace("\n", "");
            if (stdOutput.contains("Failure")) {
                return false;
            }
            status = result.resultCode == 0;
        } catch (Exception e) {
            status = false;
        } catch (Throwable t) {
            // Non-Exception throwables, such as Errors, are rethrown rather than reported as
            // false.
            throw t;
        }
        return status;
    }

    /**
     * Exact, case-sensitive match of packageName over the installed list. A null list gives false.
     */
    public static boolean packageExists(PackageManager packageManager, String targetPackage) {
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo packageInfo : packages) {
                if (packageInfo.packageName != null && packageInfo.packageName.equals(targetPackage)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same success rules as install: exit 0 within 10 seconds, no "exception" in stderr,
     * no "Failure" in stdout. Any throwable is reported as false.
     */
    public static boolean uninstall(Context context, String pacName) {
        boolean status = false;

        try {
            CommandLineResult result = SuperuserUtils.executeCommands(new String[]{"pm uninstall " + quoteForShell(pacName)}, 10000, context);
            String stdOutput = result.stdout.toString();

            if (result == null || result.resultCode == null
                    || result.resultCode > 0
                    || (result.stderr != null && Util.containsIgnoreCase(result.stderr.toString(), "exception"))) {
                return false;
            }
            stdOutput = stdOutput.replace("\n", "");
            if (stdOutput.contains("Failure")) {
                return false;
            }
            status = result.resultCode == 0;
        } catch (Throwable t) {
            status = false;
        }
        return status;
    }

    //Checks if Superuser.apk or an executable su is present
    public static boolean isDeviceRooted() {
        // Only file presence is checked here. Whether su can actually be run is left to
        // isDeviceRootedAndHasSUPermission.
        return (doesFileExists("/system/app/Superuser.apk") || doesSUexist());
    }

    /**
     * Written by the check thread in isDeviceRootedAndHasSUPermission and never reset. A check
     * that does not finish within its 2-second wait therefore leaves the value from an earlier
     * call in place.
     */
    private static boolean chainFireRootStatus = false;

    private static void setChainFireRootStatus(boolean flag){
        chainFireRootStatus = flag;
    }

    /**
     * Reports root only when su is present and can actually be used. If the direct su test fails,
     * libsuperuser's Shell.SU.available() gets up to 2 seconds on a separate thread. The result is
     * also passed to HideBottomBarUtility.enableRootPermissions.
     */
    public static boolean isDeviceRootedAndHasSUPermission(Context context) {
        boolean deviceRooted = false;
        boolean hasRootPermissions = false;
        deviceRooted = (doesFileExists("/system/app/Superuser.apk") || doesSUexist());

        hasRootPermissions = canExecuteSU(context);

        // The second check runs only on a device that looks rooted but failed the direct su test.
        if(deviceRooted && !hasRootPermissions) {

            try {
                Thread checkRootStatus = new Thread() {
                    @Override
                    public void run() {
                        try {
                            boolean chainFireRootStatus = Shell.SU.available();
                            setChainFireRootStatus(chainFireRootStatus);
                            Logger.logInfo("#setChainFireRootStatus "+chainFireRootStatus);
                        } catch (Throwable t) {
                            Logger.logError(t);
                        } finally {
                            Logger.flush();
                        }
                    }
                };
                checkRootStatus.start();
                // Bounds the wait on the second check. If it takes longer, the stored flag keeps
                // its previous value for this call.
                checkRootStatus.join(2000);
            } catch (Throwable t) {
                Logger.logError(t);
            }
        }
        // Presence of su is required in every case. A true flag from the second check alone is not
        // enough.
        hasRootPermissions = deviceRooted && (hasRootPermissions || chainFireRootStatus);
        HideBottomBarUtility.enableRootPermissions(hasRootPermissions);
        return hasRootPermissions;
    }


    /**
     * True only for an existing regular file, not for a directory.
     */
    public static final boolean doesFileExists(String path) {
        File f = new File(path);
        return f.exists() && f.isFile();
    }

    /*
     * Checks if an executable su is present in PATH
     */
    private static final boolean doesSUexist() {
        for (String path : getEnvPaths()) {
            File su = new File(path, "su");
            // Requires an SDK above Froyo, so File.canExecute, added in API 9, is always available
            // when it is called.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO
                    || !doesFileExists(su.getAbsolutePath())
                    || !su.canExecute()) continue;
            return true;
        }
        return false;
    }

    /**
     * Copies this app into /system/app under a fixed file name, using su. The source is matched by
     * a fixed package-prefix glob in /data/app. Returns true once the batch has been dispatched,
     * without checking its exit status.
     */
    public static boolean copyToSystemFolder(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

            if (applicationInfo == null) {
                return false;
            }
            boolean isSystemApp;
            isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
            boolean isUserInstalled = !applicationInfo.sourceDir.startsWith("/system/");

            if (!isSystemApp && isUserInstalled) {
                executeCommands(new String[]{"mount -o remount,rw /dev/null /system",
                                "cat /data/app/com.zenvetra*.apk > /system/app/NixAgent.apk",
                                "chmod 777 /system/app/NixAgent.apk",
                                "mount -o remount,ro /dev/null /system"}, 25000, context, true);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same idea as checkDataAppsDir(Context, String), but with fixed names. With a null context
     * executeCommands always uses su. Failures are swallowed silently.
     */
    public static void checkDataAppsDir() {
        try {

            CommandLineResult result = executeCommands(new String[]{"ls /data/app/com.zenvetra*.apk"}, 5000, null);
            if (result.resultCode != null) {
                String stdOutput = result.stdout.toString();
                if (isNullOrEmpty(stdOutput)
                        || stdOutput.toLowerCase().contains("no such file or directory")
                        || !stdOutput.contains("com.zenvetra")) {
                    executeCommands(new String[]{"cat /system/app/NixAgent.apk > /data/app/com.zenvetra-1.apk"
                            , "chmod 644 /data/app/com.zenvetra-1.apk"}, 5000, null);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Removes this app's APK from /system using su. It targets the real sourceDir when that is
     * under /system/, and a fixed /system/app file name otherwise. Returns true unless an
     * exception was thrown, whatever the shell reports.
     */
    public static boolean deleteFromSystemFolder(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            String sourceAppNameToDelete = "/system/app/NixAgent.apk";
            if (applicationInfo != null && applicationInfo.sourceDir.startsWith("/system/")) {
                sourceAppNameToDelete = applicationInfo.sourceDir;
            }
            executeCommands(new String[]{"mount -o remount,rw /dev/null /system",
                            "rm " + quoteForShell(sourceAppNameToDelete), "mount -o remount,ro /dev/null /system"},
                    25000, context, true);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Powers the device off through the hidden PowerManager.shutdown method found by reflection,
     * with a different signature before and after API 25. Older releases, and any reflection or
     * invocation exception, fall back to "reboot -p" through the shell.
     */
    @SuppressWarnings("deprecation")
    public static boolean shutdown(Context context) {
        int versionNumber = Build.VERSION.SDK_INT;
        try {
            if (versionNumber >= Build.VERSION_CODES.N_MR1) {

                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                Class cls = powerManager.getClass();
                // From API 25, the three-argument form (boolean, String, boolean) is used, with
                // false, a reason string, and true.
                Method method = cls.getMethod("shutdown", Boolean.TYPE, String.class, Boolean.TYPE);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(powerManager, false, "userrequested", true);
                }
                return true;
            } else if (versionNumber >= Build.VERSION_CODES.M) {

                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                Class cls = powerManager.getClass();
                // On API 23 and 24, the two-boolean form is used, with false and true.
                Method method = cls.getMethod("shutdown", Boolean.TYPE, Boolean.TYPE);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(powerManager, false, true);
                }
                return true;
            } else {
                return ShutDownDeviceUsingShell(context);
            }
        } catch (Exception e) {
            // Covers NoSuchMethodException, IllegalAccessException, and InvocationTargetException
            // alike, so every reflection failure still tries the shell.
            Logger.logError(e);
            return ShutDownDeviceUsingShell(context);
        } catch (Throwable throwable) {
            Logger.logError(throwable);
        }
        return false;
    }

    /**
     * "reboot -p" powers off rather than restarts. A null result code after 5 seconds is logged as
     * a timeout and reported as false.
     */
    private static boolean ShutDownDeviceUsingShell(Context context) {
        try {
            CommandLineResult result = executeCommands(new String[]{"reboot -p"}, 5000, context);
            if (result.resultCode != null) {
                return result.resultCode == 0;
            }
            Logger.logWarn("shutdown timeout");
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return false;
    }


    /**
     * True if a fixed APK file exists in /system/app or this app carries FLAG_SYSTEM. If the
     * package lookup fails, only the file check counts.
     */
    public static boolean hasNixRootPermissions(Context context) {
        boolean isSystemApp = false;
        boolean fileExists = false;
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (doesFileExists("/system/app/NixAgent.apk")) {
            fileExists = true;
        }
        if (applicationInfo != null) {
            isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
        }
        return fileExists || isSystemApp;
    }
}
