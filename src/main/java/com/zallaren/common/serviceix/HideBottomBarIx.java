package com.zallaren.common.serviceix;

import android.content.Context;

/**
 * Hides and shows the system's bottom bar.
 */
public interface HideBottomBarIx {

	Boolean hideBottomBar(Context context, boolean flag, boolean showConfirmationDialog, String title, String message, ActionCallback callback);

	boolean showBottomBar(Context context, boolean flag, boolean showConfirmationDialog, String title, String message, ActionCallback callback);

	boolean isSupported(Context context, boolean forceCheck);

	boolean hasSignaturePermissions(Context context);
}
