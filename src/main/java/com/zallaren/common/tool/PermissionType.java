package com.zallaren.common.tool;

/**
 * Permission decisions are passed around as these int values; getType converts them back.
 */
public enum PermissionType {
    /**
     * The numbers must stay as they are, since getType maps each int back to its constant.
     */
    ALLOWTHISTIME(0), ALLOWTILLREBOOT(1), DENYTHISTIME(2), DENYTILLREBOOT(3), SHOWDIALOG(4);
    private final int value;

    PermissionType(int type) {
        this.value = type;
    }

    public int getValue() {
        return value;
    }

    /**
     * Function to get supported permission type.
     *<li>PermissionType.ALLOWTHISTIME = 0  (Allow the permission only this time)
     *<li>PermissionType.ALLOWTILLREBOOT = 1  (Allow the permission till reboot)
     *<li>PermissionType.DENYTHISTIME = 2  (Deny the permission only this time)
     *<li>PermissionType.DENYTILLREBOOT  = 3 (Deny the permission till reboot)
     *<li>Default value is PermissionType.SHOWDIALOG = 4 (Show dialog to allow or deny the permission)
     */
    public static PermissionType getType(int value) {
        // Any unrecognized value, including -1, falls back to SHOWDIALOG, so the user is asked.
        switch(value) {
            case 0 : return ALLOWTHISTIME;
            case 1 : return ALLOWTILLREBOOT;
            case 2 : return DENYTHISTIME;
            case 3 : return DENYTILLREBOOT;
            default: return SHOWDIALOG;
        }
    }
}
