package com.zallaren.common.serviceix;

/**
 * The user's answer to a confirmation dialog.
 */
public interface ActionCallback {

	void onOk();

	void onCancel();
}
