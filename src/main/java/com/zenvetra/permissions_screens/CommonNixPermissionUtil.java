package com.zenvetra.permissions_screens;

import android.content.Context;

import com.zallaren.common.tool.PermissionsHelper;
import com.zallaren.permission_screens.common.models.PermissionsUIDataModel;
import com.zallaren.permission_screens.utils.PermissionsDataUtils;
import com.zenvetra.NixDeviceAdmin;
import com.zenvetra.Utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads whether the device has granted each of the agent's permissions.
 */
public class CommonNixPermissionUtil {

	public void setAllNixPermissionRelatedStatuses(Context context, LinkedHashMap<PermissionsDataUtils.PermissionType, PermissionsUIDataModel> statuses) {
		for (Map.Entry<PermissionsDataUtils.PermissionType, PermissionsUIDataModel> entry : statuses.entrySet()) {
			boolean granted;
			switch (entry.getKey()) {
			case DEVICE_ADMINISTRATOR:
				granted = NixDeviceAdmin.IsAdminActive();
				break;
			case USAGE_ACCESS:
				granted = Utility.isUsageAccessSettingsEnabled(context);
				break;
			default:
				granted = PermissionsHelper.canWriteSystemSettings(context);
				break;
			}
			entry.getValue().setImageViewStatus(granted ? PermissionsUIDataModel.Status.ACTIVATED : PermissionsUIDataModel.Status.DEACTIVATED);
		}
	}
}
