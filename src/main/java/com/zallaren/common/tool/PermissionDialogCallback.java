package com.zallaren.common.tool;

/**
 * Parent class to handle response ({@link PermissionType}) against Permission module dialog.
 *
 *
 */
public abstract class PermissionDialogCallback {
    /**
     * Starts at -1, outside the 0–4 range of PermissionType values.
     */
    public int callbackResult = -1;

    /**
     * Method to get response ({@link PermissionType}) against Permission module dialog.
     * <li>PermissionType.DENYTILLREBOOT (block permission until device reboots)
     * <li>PermissionType.DENYTHISTIME (block permission this time only)
     * <li>PermissionType.ALLOWTILLREBOOT (allow permission until device reboots)
     * <li>PermissionType.ALLOWTHISTIME (allow permission this time only)
     */
    public abstract void permissionDialogCallback(int result);
}
