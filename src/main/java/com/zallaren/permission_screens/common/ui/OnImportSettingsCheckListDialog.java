package com.zallaren.permission_screens.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zallaren.common.ui.device_admin_desc_dialog.DialogResultCallBack;

/**
 * Lists the permissions that imported settings need and the device has not granted.
 */
public class OnImportSettingsCheckListDialog {

	private final AlertDialog dialog;

	public OnImportSettingsCheckListDialog(Activity activity, String items, final DialogResultCallBack callBack) {
		dialog = new AlertDialog.Builder(activity).setTitle("Permissions needed").setMessage(items).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						callBack.onOkClicked();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						callBack.onCancelClicked();
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}
}
