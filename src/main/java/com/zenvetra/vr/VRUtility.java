/*
 * Static helpers for checking usage access, querying installed packages and running services,
 * testing for null or empty values, and encoding bitmaps as Base64. prepareData scans installed
 * apps with their meta-data and keeps those whose VR application mode entry equals "vr_only" and
 * whose package name lacks one excluded substring. It refills both the static vr_installedApps
 * list and NixApplication.vr_app_info. createJSONForAllowedApps, the only instance method, calls
 * prepareData and builds a JSON string of labels, package names, icons and per-package allowed
 * flags from the APPS_FILE preferences, plus two flags from the settings file.
 */
package com.zenvetra.vr;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.zallaren.common.tool.Logger;
import com.zenvetra.NixApplication;
import com.zenvetra.vr.database.VrAppInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VRUtility {

    /**
     * Shared by all callers. prepareData clears and refills it and returns this same instance, so
     * a reference held by a caller changes on the next call.
     */
    static ArrayList<ApplicationInfo> vr_installedApps = new ArrayList<>();
   /**
    * Read per instance; holds booleans keyed by package name, which are used as each app's allowed
    * flag.
    */
   SharedPreferences sharedpreferences= NixApplication.getAppContext().getSharedPreferences(VRAppConstants.APPS_FILE, Context.MODE_PRIVATE);
    Map<String, ?> map = sharedpreferences.getAll();

    /**
     * Checks for usage access settings enabled
     */
    public static boolean isUsageAccessSettingsEnabled(Context mContext) {
        try {

            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts, so
            // MODE_DEFAULT or MODE_IGNORED give false.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (Throwable e) {
            // Any failure, such as an unknown package or a missing service, gives false.
            return false;
        }
    }
    /**
     * get list of all available apps
     */
    public static List getListOfAllInstalledApps(){
        // GET_META_DATA makes each ApplicationInfo carry the metaData bundle that prepareData
        // inspects.
        List<ApplicationInfo> allApps = NixApplication.getAppContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        // Prepare list of InstalledApps
        Log.d("Packages:", allApps+"");
        return allApps;
    }
    public static ArrayList<String> getInstalledPackageName(List<ApplicationInfo> list){
        ArrayList<String> packageName = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            packageName.add(list.get(i).packageName);
        }
        return packageName;
    }
    public static final boolean isNullOrEmpty(final Collection<?> collection) {
        // A size below 1 means an empty collection counts the same as null.
        return collection == null || collection.size() < 1;
    }
    public static final boolean isNullOrWhitespace(final String value) {
        // trim strips characters up to and including the space character, so "  \t" counts as
        // whitespace.
        return value == null || value.trim().length() < 1;
    }
    public static final boolean isNullOrEmpty(String str){
        return str == null || str.length() < 1;
    }

    /**
     * collecting list of apps which support vr mode only
     */
    public static ArrayList<ApplicationInfo> prepareData() {
        ArrayList<ApplicationInfo> allApps;
        allApps = (ArrayList) getListOfAllInstalledApps();
        PackageManager pm = NixApplication.getAppContext().getPackageManager();
        if(vr_installedApps != null){
            // Both lists are cleared together, so vr_app_info stays parallel to vr_installedApps.
            vr_installedApps.clear();
            NixApplication.vr_app_info.clear();
        }

        for (int i = 0; i < allApps.size(); i++) {
            Bundle bundle = allApps.get(i).metaData;
            // Apps without any meta-data are skipped.
            if (bundle != null) {
                // Requires a non-null mode string equal to "vr_only", an app that is not already
                // in the list, and a package name without the excluded substring.
                if (bundle.getString("com.samsung.android.vr.application.mode") != null&& bundle.get("com.samsung.android.vr.application.mode").equals("vr_only") && !vr_installedApps.contains(allApps.get(i)) && !(allApps.get(i).packageName.contains("oculus"))) {
                    vr_installedApps.add(allApps.get(i));
                    // The label is loaded through the PackageManager here, so vr_app_info holds a
                    // display name next to each package name.
                    NixApplication.vr_app_info.add(new VrAppInfo(allApps.get(i).loadLabel(pm).toString(),allApps.get(i).packageName));

                }
                }
            }
        return vr_installedApps;
    }

    public String createJSONForAllowedApps(){
        Logger.logEntering();
        JSONObject vrGoodies = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try{
            PackageManager pm = NixApplication.getAppContext().getPackageManager();
            // Building the JSON also refreshes both shared static lists through prepareData.
            ArrayList<ApplicationInfo> installedAppList = prepareData();
            System.out.println("List size is::"+installedAppList.size());
            for(int i=0;i<installedAppList.size();i++){
                JSONObject list = new JSONObject();

                list.put("label",installedAppList.get(i).loadLabel(pm));
                list.put("package_name",installedAppList.get(i).packageName);
                Drawable drawable = installedAppList.get(i).loadIcon(pm);
                // Bitmap drawables are encoded directly; layer drawables are first drawn onto a
                // new ARGB bitmap; any other drawable type gets no "icon" key.
                if(drawable instanceof BitmapDrawable){
                    list.put("icon", encodeToBase64(((BitmapDrawable) drawable).getBitmap(), Bitmap.CompressFormat.JPEG, 100));
                }else{

                    if(drawable instanceof LayerDrawable){
                        System.out.println("Unsupported Drawable Class ::"+drawable.getClass().getCanonicalName());
                        // The intrinsic size is used for both the bitmap and the bounds, so the
                        // whole drawable fills the bitmap.
                        int w = drawable.getIntrinsicWidth();
                        int h = drawable.getIntrinsicHeight();
                        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        drawable.setBounds(0, 0, w, h);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.draw(canvas);
                        list.put("icon",encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100));
                    }else{
                        System.out.println("Unsupported Drawable Class ::"+drawable.getClass().getCanonicalName());
                                    }

                }

                // A missing key defaults to false, so apps that were never configured appear as
                // not allowed.
                list.put("isAllowed", sharedpreferences.getBoolean(installedAppList.get(i).packageName,false));
                jsonArray.put(list);
            }


            SharedPreferences vrSharedpreferences = NixApplication.getAppContext().getSharedPreferences(VRAppConstants.SETTINGS_FILE, Context.MODE_PRIVATE);
            // Both settings flags default to false when they are absent.
            vrGoodies.put("singleApplicationMode",vrSharedpreferences.getBoolean("isSingleAppModeEnabled",false));
            vrGoodies.put("isPermissionGranted",vrSharedpreferences.getBoolean("isPermissionGranted",false));

            vrGoodies.put("applicationList",jsonArray);

        }catch (Throwable throwable){
            // Errors are only printed, and the partly filled object is still returned. A failure
            // inside the loop, for example, leaves out applicationList and both settings flags.
            throwable.printStackTrace();
        }
        System.out.println(vrGoodies.toString());
        Logger.logInfo("json for allowed apps:" + vrGoodies.toString());
        Logger.logExiting();
        return vrGoodies.toString();
    }
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality)
    {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        // A quality of 100 is the highest; JPEG output keeps no alpha channel.
        image.compress(compressFormat, quality, byteArrayOS);
        // Base64.DEFAULT wraps its output into lines, so the string contains newline characters.
        return Base64.encodeToString(byteArrayOS.toByteArray(),Base64.DEFAULT);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            boolean value = false;
            PackageManager pm = context.getPackageManager();
            try {
                // For a package that is not installed this throws NameNotFoundException, which the
                // inner catch turns into false.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                value = true;
            } catch (Exception e) {
                Logger.logWarn(packageName + " : " + e.getMessage());
                value = false;
            }
            return value;
        } catch (Exception e) {
            // The outer catch covers failures outside the lookup itself, such as getting the
            // PackageManager.
            Logger.logError(e);
            return false;
        }

    }


    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager)NixApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no practical cap on how many running services are listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names only, so a running service with that class name
            // in any package counts as a match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
