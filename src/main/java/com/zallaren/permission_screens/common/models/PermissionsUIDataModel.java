package com.zallaren.permission_screens.common.models;

/**
 * A permission as the permission screens show it: its title and whether it is granted.
 */
public class PermissionsUIDataModel {

	public enum Status {
		ACTIVATED, DEACTIVATED
	}

	private final int permissionHeader;
	private Status imageViewStatus;

	public PermissionsUIDataModel(int permissionHeader, Status imageViewStatus) {
		this.permissionHeader = permissionHeader;
		this.imageViewStatus = imageViewStatus;
	}

	public int getPermissionHeader() {
		return permissionHeader;
	}

	public Status getImageViewStatus() {
		return imageViewStatus;
	}

	public void setImageViewStatus(Status imageViewStatus) {
		this.imageViewStatus = imageViewStatus;
	}
}
