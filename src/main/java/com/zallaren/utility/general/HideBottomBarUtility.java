/*
 * Shows or hides the Android navigation bar by running root shell commands, with the method chosen
 * by API level. On Lollipop and later it edits /system/build.prop so that qemu.hw.mainkeys is set,
 * and it disables or enables the com.android.systemui package. From Ice Cream Sandwich up to
 * Lollipop it renames the SystemUI apk and odex files. Below that it sends a service call to the
 * activity service. The public hide and show methods can first show a confirmation dialog, and
 * isSupported caches whether root works in a static field.
 */
package com.zallaren.utility.general;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zallaren.common.serviceix.ActionCallback;
import com.zallaren.common.serviceix.HideBottomBarIx;
import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;

import eu.chainfire.libsuperuser.Shell;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class HideBottomBarUtility implements HideBottomBarIx {

	/**
	 * Cached root check result, where null means not checked yet. It is written by isSupported, by
	 * its background retry thread, and by resetRootPermissionCache and enableRootPermissions.
	 */
	static Boolean IsHavingRootPermission = null;
	
	/**
	 * The retry thread in isSupported reads this static field, not the context passed to
	 * isSupported.
	 */
	public static Context context;

	
	public static final String SYSTEM_UI_PACKAGE= "com.android.systemui";
	
	/**
	 * On the Lollipop paths, whether this backup exists decides whether build.prop is treated as
	 * already edited.
	 */
	private static final String KEEP_COPY_OF_ORGINAL_FILE = "/system/build.prop.backup";
	private static final String PATH = "/system/build.prop";
	private static final String MAINKEY = "qemu.hw.mainkeys";
	private static final String ENABLE_BOTTOM_BAR = "qemu.hw.mainkeys=0";
	private static final String DISABLE_BOTTOM_BAR = "qemu.hw.mainkeys=1";
	
	/**
	 * Reads the whole file into memory, replaces every line that starts with beginWith by
	 * DISABLE_BOTTOM_BAR whatever the prefix was, and then rewrites the file in place. It returns
	 * true if at least one line matched. For example, "qemu.hw.mainkeys=0" becomes
	 * "qemu.hw.mainkeys=1". An empty file is rewritten empty and gives false.
	 */
	public static boolean replaceSelected(File sourceFile,
			String beginWith) throws Throwable {
		String line = null;
		boolean replaced = false;
		List<String> fileLines = new ArrayList<String>();
		BufferedReader read = new BufferedReader(new FileReader(sourceFile));
		line = read.readLine();
		while (line != null) {
			if (line.startsWith(beginWith)) {
				replaced = true;
				line = DISABLE_BOTTOM_BAR; /* replace the whole changed line */
			}
			fileLines.add(line);
			line = read.readLine();
		}
		read.close();

		PrintWriter pw = new PrintWriter(sourceFile);
		for (String fileLine : fileLines) {
			pw.println(fileLine);
		}
		pw.close();
		return replaced;
	}

	/**
	 * Copies the file in 8 KB chunks until read returns 0 or -1. The nested finally blocks close
	 * the output and then the input even when a read or write throws.
	 */
	private static void copyFile(File source, File target) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
	
	/**
	 * Returns null only when the pre-ICS service call gives no result code. It returns false when
	 * a pre-Lollipop command throws or the call returns code 1, and true in every other case,
	 * including Lollipop paths whose errors were only logged.
	 */
	private Boolean hideBottomBar(Context context,boolean flag) {

	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			boolean disableSystemUi = false;
			try {
				// When flag is true on Lollipop and later, nothing runs, disableSystemUi stays
				// false and the method returns true.
				if (flag) {
					// No action needed here
				} else {

					// With no backup yet, build.prop is backed up and edited. With a backup
					// present, only the system UI package is disabled.
					if (!Util.doesFileExists(KEEP_COPY_OF_ORGINAL_FILE)) {
						// The /system partition is remounted read-write only for the copy and then
						// set back to read-only.
						SuperuserUtils
								.executeCommands(
										new String[] {
												"mount -o remount,rw /dev/null /system",
										"cp " + PATH + " " + KEEP_COPY_OF_ORGINAL_FILE ,
										"mount -o remount,ro /dev/null /system" },
										1000, context);

						// The edit is made on a copy in the app's own files directory, and root
						// copies the result back over /system/build.prop afterwards.
						File file = new File(context.getFilesDir(), "build.prop");
						String buildPropCopy = file.getAbsolutePath();
						if (!file.exists()) {
							file.createNewFile();
						}
						copyFile(new File(PATH), file);

						// The writer is opened in append mode, so a line written after
						// replaceSelected rewrites the file lands after the rewritten content.
						FileWriter fw = new FileWriter(file, true);
						BufferedWriter bw = new BufferedWriter(fw);
						if (!replaceSelected(file, MAINKEY)) {
							bw.newLine();
							bw.write(DISABLE_BOTTOM_BAR);
							// disableSystemUi becomes true only when the key had to be appended,
							// not when an existing line was replaced.
							disableSystemUi = true;
						}
						bw.close();
						SuperuserUtils
								.executeCommands(
										new String[] {
												"mount -o remount,rw /dev/null /system",
										"cp " + buildPropCopy +" " + PATH ,
										"mount -o remount,ro /dev/null /system" },
										1000, context);
					} else {
						// A backup means build.prop was edited by an earlier run, so only the
						// package disable below is needed.
						disableSystemUi = true;
					}
				}
			} catch (Throwable e) {
				Logger.logError(e);
			}
			// If the pm disable command fails, the error is only logged and the method still
			// returns true.
			if (disableSystemUi) {
				try {
					SuperuserUtils.executeCommands( new String[] {"pm disable com.android.systemui"},1000, context);
					Logger.logInfo("Executed HideBottomBar Using Disable Systemui");
				} catch (Throwable e) {
					
					Logger.logError(e);
				}

			}
		} else {

			// From ICS up to KitKat, with flag false, the SystemUI apk and odex are renamed to
			// .backup. From KitKat on they live in /system/priv-app, not /system/app, which is why
			// the path depends on the version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !flag) {

				try {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						SuperuserUtils
								.executeCommands(
										new String[] {
												"mount -o remount,rw /dev/null /system",
										"mv /system/app/SystemUI.apk /system/app/SystemUI.apk.backup",
										"mv /system/app/SystemUI.odex /system/app/SystemUI.odex.backup",
										"mount -o remount,ro /dev/null /system" },
										1000, context);
					} else {

						SuperuserUtils
								.executeCommands(
										new String[] {
												"mount -o remount,rw /dev/null /system",
										"mv /system/priv-app/SystemUI.apk /system/priv-app/SystemUI.apk.backup",
										"mv /system/priv-app/SystemUI.odex /system/priv-app/SystemUI.odex.backup",
										"mount -o remount,ro /dev/null /system" },
										1000, context);
					}
				} catch (Throwable e) {
					Logger.logError(e);
					return false;
				}
			} else {
				try {
					// This runs below ICS, or when flag is true on ICS through KitKat. The
					// transaction code depends on the API level and the package name goes as an
					// s16 argument. A null result or result code gives null, 0 gives true, 1 gives
					// false, and any other code falls through to the final return true.
					SuperuserUtils.CommandLineResult commandLineResult = SuperuserUtils
							.executeCommands(
									new String[] { "service call activity "
											+ (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 42
													: 79)
											+ " s16 " + SYSTEM_UI_PACKAGE },
									2000, context);

					if (commandLineResult == null
							|| commandLineResult.resultCode == null) {
						return null;
					}

					if (commandLineResult.resultCode.intValue() == 0) {
						return true;
					} else if (commandLineResult.resultCode.intValue() == 1) {
						return false;
					}
				} catch (Throwable e) {
					Logger.logError(e);
					return false;
				}
			}

		}
		return true;
	}

	/**
	 * With the dialog, the work runs only on "Reboot Now", followed by onOk and a device reboot,
	 * while "Do it later" only calls onCancel. The method returns true at once, before any choice
	 * is made, and never passes on the worker's result.
	 */
	@Override
	public Boolean hideBottomBar(final Context context,final boolean flag,boolean showConfirmationDialog,String messageTitle,String message,final ActionCallback callback){
		if(showConfirmationDialog){
			new AlertDialog.Builder(context)
			.setTitle(messageTitle)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Reboot Now",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					hideBottomBar(context, flag);
					if(callback!=null){
						callback.onOk();
					}
					SuperuserUtils.rebootDevice(context);
				}
			}).setNegativeButton("Do it later", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(callback!=null){
						callback.onCancel();
					}
				}
			}).create().show();
		}
		else{
			hideBottomBar(context, flag);
		}
		return true;
	}
		
		
	/**
	 * Undoes hideBottomBar. It records whether the system UI package is installed before and after
	 * the work, so the service can be started if the package has just reappeared.
	 */
	private Boolean showBottomBar(Context context, boolean flag) {
		boolean systemUIBefore = Util.isAppInstalled(context, SYSTEM_UI_PACKAGE);
	
		Logger.logInfo("Loading from : systemUIBefore " + systemUIBefore);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			// When flag is true on Lollipop and later, nothing is restored.
			if (flag) {
				// No command needed here
			} else {
				// Moving the backup back over build.prop also removes it, so a later hide takes a
				// fresh backup. The package enable runs in the same batch.
				if (Util.doesFileExists(KEEP_COPY_OF_ORGINAL_FILE)) {
					try {
						
						SuperuserUtils
								.executeCommands(
										new String[] {
												"mount -o remount,rw /dev/null /system",
												"mv " + KEEP_COPY_OF_ORGINAL_FILE + " " + PATH,
												"mount -o remount,ro /dev/null /system",
												"pm enable com.android.systemui" },
										1000, context);
						
					} catch (Throwable e) {
						Logger.logError(e);
					}
				}else{
					// With no backup, the package is enabled only if PackageManager reports it
					// disabled, and then the method waits two seconds. If the package is absent,
					// getApplicationInfo throws, and that is caught and logged.
					try{
						PackageManager pm = context.getPackageManager();
						ApplicationInfo ai = pm.getApplicationInfo(SYSTEM_UI_PACKAGE, 0);
						if(!ai.enabled){
							SuperuserUtils.executeCommands(new String[] {"pm enable com.android.systemui"},	3000, context);
						
						Logger.logInfo("Executed ShowBottomBar Using Disable Systemui");
						try {
							Thread.sleep(2*1000);
						} catch (InterruptedException e) {
							Logger.logError(e);
						}
						
						}
					}catch(Throwable e){
						Logger.logError(e);
					}
				
				}
			
			}
			
		} else {
			
			// Before Lollipop, flag is not consulted. The renamed files are restored only when
			// Util.doesSystemUIExists reports false, and below ICS nothing runs at all.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !(Util.doesSystemUIExists())) {

				try {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						SuperuserUtils
								.executeCommands(
										new String[] {
												"mount -o remount,rw /dev/null /system",
										"mv /system/app/SystemUI.apk.backup /system/app/SystemUI.apk",
										"mv /system/app/SystemUI.odex.backup /system/app/SystemUI.odex",
										"mount -o remount,ro /dev/null /system" },
										1000, context);
					} else {
						SuperuserUtils
								.executeCommands(
										new String[] {
												"mount -o remount,rw /dev/null /system",
										"mv /system/priv-app/SystemUI.apk.backup /system/priv-app/SystemUI.apk",
										"mv /system/priv-app/SystemUI.odex.backup /system/priv-app/SystemUI.odex",
										"mount -o remount,ro /dev/null /system" },
										1000, context);

					}

				} catch (Throwable e) {
					Logger.logError(e);
					return false;
				}
			} 
			
		}
		
		boolean systemUIAfter = Util.isAppInstalled(context, SYSTEM_UI_PACKAGE);
		Logger.logInfo("Loading from : systemUIAfter " + systemUIAfter);
		// The service is started only when the package went from not installed to installed during
		// this call. If starting it throws, the method returns false.
		if ((!systemUIBefore) && systemUIAfter){
		try{
       Intent intent = new Intent();
       intent.setComponent(new ComponentName(SYSTEM_UI_PACKAGE, "com.android.systemui.SystemUIService"));
       context.startService(intent);
		}catch(Throwable e){
			Logger.logError(e);
			return false;
		}
		}
		return true;
	}
	
	/**
	 * Works the same way as the hide wrapper: the dialog defers the work to "Reboot Now", and the
	 * method always returns true straight away.
	 */
	@Override
	public boolean showBottomBar(final  Context context,final boolean flag,
			boolean showConfirmationDialog, String messageTitle,
			String message, final ActionCallback callback) {
		
		if(showConfirmationDialog){
			new AlertDialog.Builder(context)
			.setTitle(messageTitle)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Reboot Now",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showBottomBar(context, flag);
					if(callback!=null){
						callback.onOk();
					}
					SuperuserUtils.rebootDevice(context);
				}
			}).setNegativeButton("Do it later", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(callback!=null){
						callback.onCancel();
					}
				}
			}).create().show();
		}
		else{
			showBottomBar(context, flag);
		}
		return true;
	
	}
	
	/**
	 * The check runs when nothing is cached or forceCheck is set, and root counts only if su both
	 * exists and can execute. If su exists but cannot run yet, this call caches false. A
	 * background thread then retries with Shell.SU.available, again after 20 seconds, and finally
	 * with canExecuteSU. Any success caches true, which later calls without forceCheck return.
	 */
	@Override
	public boolean isSupported(final Context context,boolean forceCheck) {
		if(IsHavingRootPermission==null|| forceCheck){
			long start = System.currentTimeMillis();
			Logger.logInfo("Entering the check whether the device is rooted or not : ");
			
			boolean exists=SuperuserUtils.doesSUexist(context);
			boolean  canExecuteCommand=SuperuserUtils.canExecuteSU(context);
				if(exists&&!canExecuteCommand){
						// Retry the root check in the background
						new Thread(){
							@Override
							public void run() {
								
								try{
									Logger.logInfo("#SuperUserUtils Fallback 1");
									
							   boolean result = Shell.SU.available();
							   
							   Logger.logInfo("#SuperUserUtils Fallback 2"+result );
							   if(result){
								   enableRootPermissions(true);
							   }
							   else{
								   Thread.sleep(1000*20);
								   Logger.logInfo("#SuperUserUtils Fallback 3");
									
								   boolean reTryResult= Shell.SU.available();
								   Logger.logInfo("#SuperUserUtils Fallback 4 "+reTryResult);
								   if(reTryResult){
									   enableRootPermissions(true);
								   }
								   else{
									   Logger.logInfo("#SuperUserUtils Fallback 5");
										
									   boolean reCheckLastTryResult= SuperuserUtils.canExecuteSU(HideBottomBarUtility.context);
									   Logger.logInfo("#SuperUserUtils Fallback 6"+reCheckLastTryResult);
									   if(reCheckLastTryResult){
										   enableRootPermissions(true);
									   }
								   }
							   }
									
								}
								catch(Throwable t){
									Logger.logInfo("#SuperUserUtils Fallback 7 "+ "Exception while validating"+t.toString());
									Logger.logError(t);
								}
								finally{
									Logger.flush();
								}
							}
						}
						.start();
				}
				
			// This is written after the retry thread starts, so it can overwrite a true value the
			// thread has already set.
			IsHavingRootPermission=  exists&&canExecuteCommand;
			Logger.logInfo("#SuperUserUtils "+"doesSUexist "+exists);
		
			Logger.logInfo("#SuperUserUtils "+" "+ canExecuteCommand);
			
			long time = System.currentTimeMillis()-start;
			Logger.logInfo("TimeFor SU check in Millis: "+time+"ms");
		}
		
		Logger.logInfo("Is having root permission : "+IsHavingRootPermission+", "+forceCheck+"ForceCheck value : ");
		Logger.flush();
		return IsHavingRootPermission;
	}

	
	/**
	 * Holds, whether the context, this instance is using, holds signature
	 * permissions
	 */
	private static Boolean hasSignaturePermissions;
	@Override
	public boolean hasSignaturePermissions(Context context) {
		return hasSignaturePermissionsStatic(context);
	}
	
	/**
	 * The first result is cached in a static field for the whole process, so any context passed to
	 * later calls is ignored. The result is whether the app's package has INJECT_EVENTS granted.
	 */
	public static boolean hasSignaturePermissionsStatic(Context context){
		if (hasSignaturePermissions == null) {
			hasSignaturePermissions = context.getPackageManager().checkPermission("android.permission.INJECT_EVENTS",context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		}
		return hasSignaturePermissions;
	}
	
	/**
	 * Clears the cache so the next isSupported call runs the full root check even without
	 * forceCheck.
	 */
	public static void resetRootPermissionCache(){
		IsHavingRootPermission=null;
	}
	
	public static void enableRootPermissions(boolean hasRootPermission){
		IsHavingRootPermission=hasRootPermission;
	}

}
