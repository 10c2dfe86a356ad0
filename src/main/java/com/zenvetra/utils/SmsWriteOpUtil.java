/*
 * Reads and changes the write-SMS app-op mode for this app's own uid and package. Both directions
 * call the AppOpsManager methods checkOp(int,int,String) and setMode(int,int,String,int) through
 * reflection. getUid supplies the uid from the package manager.
 */
package com.zenvetra.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SmsWriteOpUtil {
    private final static int OP_WRITE_SMS = 15;

    /**
     * True only when checkOp returned an Integer equal to MODE_ALLOWED; a reflection failure
     * yields null and so false.
     */
    public static boolean isWriteEnabled(final Context context) {
        Object obj = checkOp(context, OP_WRITE_SMS, getUid(context));
        if (obj instanceof Integer)
        	return ((Integer) obj).intValue() == AppOpsManager.MODE_ALLOWED;
        return false;
    }

    /**
     * true maps to MODE_ALLOWED and false to MODE_IGNORED. The result tells whether the call
     * completed; the mode is not read back.
     */
    public static boolean setWriteEnabled(final Context context, boolean enabled) {
        return setMode(context, OP_WRITE_SMS, getUid(context),
            enabled ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private static Object checkOp(final Context context, final int op, final int uid) {
    	AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<? extends AppOpsManager> c = appOpsManager.getClass();
        Object ret = null;
        Method method = null;
        try {
           method =  c.getMethod("checkOp", int.class, int.class, String.class);
           ret = method.invoke(appOpsManager, op, uid, context.getPackageName());
        } catch (NoSuchMethodException e) {
           Logger.logError(e);
        } catch (InvocationTargetException e) {
           Logger.logError(e);
        } catch (IllegalAccessException e) {
           Logger.logError(e);
        }
        return ret;
    }

    private static boolean setMode(final Context context, final int code, final int uid,
            final int mode) {
    	AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<? extends AppOpsManager> c = appOpsManager.getClass();
        Method method = null;
        try {
           method =  c.getMethod("setMode", int.class, int.class, String.class, int.class);
           // Any exception thrown inside the platform method arrives wrapped in
           // InvocationTargetException, which makes this return false.
           method.invoke(appOpsManager, code, uid, context.getPackageName(), mode);
           return true;
        } catch (NoSuchMethodException e) {
           Logger.logError(e);
        } catch (InvocationTargetException e) {
           Logger.logError(e);
        } catch (IllegalAccessException e) {
           Logger.logError(e);
        }
        return false;
    }

    /**
     * Falls back to uid 0 when the package is not found, and later calls then target that uid.
     */
    private static int getUid(final Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return 0;
    }
}
