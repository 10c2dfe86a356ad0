package com.zallaren.common.ui.device_admin_desc_dialog;

/**
 * The answer to a dialog.
 */
public interface DialogResultCallBack {

	void onOkClicked();

	void onCancelClicked();
}
