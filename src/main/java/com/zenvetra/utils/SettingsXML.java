/*
 * Finds each readable copy of NixSettings.xml and keeps the one with the highest SettingsVersion.
 * load walks the directories from getStorageDirectories and reads each copy from a file, the app
 * assets or the system partition, then parses its version. The winning text and its checksum go
 * into the static SettingsXML and SettingsXMLChecksum fields. isNewXml then compares that checksum
 * with the one Settings holds.
 */
package com.zenvetra.utils;

import android.os.Environment;
import android.os.Message;

import com.zenvetra.NixService;
import com.zenvetra.Settings;
import com.zenvetra.Utility;
import com.zenvetra.ui.SureMdmMainActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helper class to extract value from
 * the NixSettings.xml file.
 * 
 */
public class SettingsXML {
	
	private static final String ANDROID_ASSET = "/android_asset";
	private static final String SYSTEM_FOLDER = "/system";
	private static final String SDCARD_FOLDER = "/sdcard";
	public static String SettingsXML = "";
	public static String SettingsXMLChecksum = "";

	/**
	 * Lists the directories to search for NixSettings.xml: mounted storage
	 * from /proc/mounts, then external storage, sdcard, system and assets.
	 */
	public static String[] getStorageDirectories() {
		Logger.logEnteringOld();
		ArrayList<String> list = new ArrayList<String>();
		BufferedReader bufReader = null;
	    try {
	        bufReader = new BufferedReader(new FileReader("/proc/mounts"));
	        String line;
	        while((line = bufReader.readLine()) != null) {
	            // Lines in /proc/mounts read device, mount point, type, options. Only lines
	            // containing vfat or /mnt are examined, and the second token is taken as the mount
	            // point.
	            if( line.contains("vfat") || line.contains("/mnt")) 
	            {

	                StringTokenizer tokens = new StringTokenizer(line, " ");
	                tokens.nextToken(); //device    
	                String mount = tokens.nextToken(); //mount point
	                if(mount.equals(Environment.getExternalStorageDirectory().getPath()))
	                {
	                	list.add( mount );
	                }
	                else if (line.contains("/dev/block/vold")) 
	                {
	                    if (!line.contains("/mnt/secure") 
	                    		&& !line.contains("/mnt/asec") 
	                    		&& !line.contains("/mnt/obb")
	                    		&& !line.contains("/dev/mapper")
	                    		&& !line.contains("tmpfs")) 
	                    {
	                        list.add(mount);
	                    }
	                }
	            }
	        }
	        // Fallbacks are appended after the mounts, so the external storage path can appear
	        // twice; reading it twice changes nothing, because load replaces its choice only on a
	        // strictly higher version. If /proc/mounts cannot be opened, these lines are skipped
	        // too and an empty array is returned.
	        list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
	        list.add(SDCARD_FOLDER);
	        list.add(SYSTEM_FOLDER);
	        list.add(ANDROID_ASSET);
	    } catch (Exception e) {
	        Logger.logError(e);
	    } finally {
	    	if(bufReader != null){
	    		try {
					bufReader.close();	
				} catch (IOException e) {
					// close failure is ignored
				}
	    	}
	       
	    }
		Logger.logExitingOld();
	    return list.toArray(new String[0]);
	}

	/**
	 * Tries a plain read of /system/NixSettings.xml first and, if that yields nothing, reads the
	 * file through su cat; lines are joined without separators. Before reading, it sets
	 * importInProgress and posts messages 49 and 27.
	 */
	private static String readNixSettingsFromSystem() {
		BufferedReader reader = null;
		StringBuffer buf = null;
		try {
			buf = new StringBuffer();
			SureMdmMainActivity.importInProgress = true;
			NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 49));
			NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 27));
			try {
				FileInputStream inputStream = new FileInputStream("/system/NixSettings.xml");
				buf.append(StringFromInputStream(inputStream));
			} catch (Exception e) {
				Logger.logError(e);
			}

			try {
				if(buf.length() <= 0)
				{
					String command = "su -c  cat  /system/NixSettings.xml";
					
					Process p = Runtime.getRuntime().exec(command);
					p.waitFor();
					reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line = null;
					while ((line = reader.readLine()) != null)
					{
						buf.append(line);
					}
				}
			} catch (Exception e) {
				Logger.logError(e);
			}
			
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.logError(e);
				}
			}
		}
		return buf!= null ? buf.toString() : null;
	}

	public static void load() throws IOException {
		Logger.logEnteringOld();
		String[] paths = getStorageDirectories();
		String xmlString = "";
		// Starting at -1 means any copy with version 0 or higher can be chosen.
		double maxVersion = -1;
		String checkSum = "";
		String xmlInsideLoop = "";
		if(paths != null && paths.length > 0){
			for (String path : paths) {
				InputStream thisInputStream = null;
				try {

					if(StringUtils.equalsIgnoreCase(path, ANDROID_ASSET)){
						thisInputStream = Settings.cntxt.getResources().getAssets().open("NixSettings.xml");
						xmlInsideLoop = StringFromInputStream(thisInputStream);
					}
					else if(path.equalsIgnoreCase(SYSTEM_FOLDER)) {
						xmlInsideLoop = readNixSettingsFromSystem();
					}
					else
					{
						thisInputStream = new FileInputStream(path.concat("/NixSettings.xml"));
						xmlInsideLoop = StringFromInputStream(thisInputStream);
					}
					if(xmlInsideLoop == null)
						continue;
					
					Hashtable<String, List<String>> backupObj = new Hashtable<String, List<String>>();
					Utility.DomView(backupObj, xmlInsideLoop);
					String currentVersion = Utility.GetKeyValue(backupObj, "SettingsVersion", 0);
					double currentDoubleVersion = Double.parseDouble(currentVersion);
					// The strict comparison means the earlier directory wins on equal versions;
					// e.g. 2.0 on /mnt/sdcard and 2.0 in assets keeps the sdcard copy. A missing
					// or non-numeric version throws in parseDouble, and that copy is skipped.
					if(currentDoubleVersion > maxVersion){
						maxVersion = currentDoubleVersion;
						checkSum = Utility.getEncryptedPassword(xmlInsideLoop);
						xmlString = xmlInsideLoop;
					}

				}catch (Exception e) {
					Logger.logError(e);			// if no file on sdcard, use the one from assets
				} finally {
					Utility.close(thisInputStream);
				}

			}
			// If no copy parsed, the static fields keep whatever they held before.
			if(maxVersion > -1){           
				SettingsXMLChecksum = checkSum;
				SettingsXML = xmlString;
			}
			else{
				Logger.logExitingOld();
				return;
			}
		}else{
			// Reached when getStorageDirectories returned an empty array, e.g. after /proc/mounts
			// failed to open.
			Logger.logInfo("MediaMount Not complete...");
		}
	}


	/**
	 * Concatenates the lines with their line breaks removed; a read error is logged and the text
	 * read so far is returned. The stream is not closed here; load closes it in its finally block.
	 */
	public static String StringFromInputStream(InputStream inputStream){
		Logger.logEnteringOld();
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer inputStreamData = new StringBuffer();
        String inputLine;

        try {
            while((inputLine = bufReader.readLine()) != null) {
                inputStreamData.append(inputLine);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
		Logger.logExitingOld();
        return inputStreamData.toString();
	}

	/**
	 * Check if the loaded NixSettings.xml has changed since last checking
	 */
	public static boolean isNewXml() {
		// A null checksum counts as not new; otherwise any difference from the checksum Settings
		// holds counts as new.
		return SettingsXMLChecksum==null?false:(!Settings.SettingsXMLChecksum().equals(SettingsXMLChecksum));
	}
}
