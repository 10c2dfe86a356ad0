package com.zallaren.common.tool;

/**
 * Callback receiving the response (true/false) of a permission request.
 *
 *
 */
public interface PermissionsCallback {
    /**
     * Method to get the response (true/false) of a permission request.
     */
    void result(boolean result);

}
