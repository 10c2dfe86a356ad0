package com.zallaren.permission_screens.utils;

import com.zallaren.permission_screens.common.models.PermissionsUIDataModel;
import com.zenvetra.R;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The permissions that the agent's settings may ask for, and their checklist in a settings file:
 * a JSON object of permission names to ACTIVATED or DEACTIVATED.
 */
public class PermissionsDataUtils {

	public static final String permissionCheckList = "PermissionCheckList";
	public static final String permissionCheckListStatusesValue = "PermissionCheckListStatuses";

	public enum PermissionType {
		DEVICE_ADMINISTRATOR(R.string.permission_device_admin), USAGE_ACCESS(R.string.permission_usage_access),
		MODIFY_SYSTEM_SETTINGS(R.string.permission_modify_system_settings);

		final int header;

		PermissionType(int header) {
			this.header = header;
		}
	}

	public enum PermissionScreenType {
		ON_APPLIED_SETTINGS
	}

	/**
	 * Every permission, not granted.
	 */
	public static LinkedHashMap<PermissionType, PermissionsUIDataModel> getStatusDataMapWithoutUI() {
		LinkedHashMap<PermissionType, PermissionsUIDataModel> map = new LinkedHashMap<PermissionType, PermissionsUIDataModel>();
		for (PermissionType type : PermissionType.values()) {
			map.put(type, new PermissionsUIDataModel(type.header, PermissionsUIDataModel.Status.DEACTIVATED));
		}
		return map;
	}

	/**
	 * The permissions that the checklist names, with its statuses.
	 */
	public static LinkedHashMap<PermissionType, PermissionsUIDataModel> getStatusDataMapWithoutUI(JSONObject statuses) {
		LinkedHashMap<PermissionType, PermissionsUIDataModel> map = new LinkedHashMap<PermissionType, PermissionsUIDataModel>();
		for (PermissionType type : PermissionType.values()) {
			if (statuses.has(type.name())) {
				map.put(type, new PermissionsUIDataModel(type.header, PermissionsUIDataModel.Status.valueOf(statuses.optString(type.name()))));
			}
		}
		return map;
	}
}
