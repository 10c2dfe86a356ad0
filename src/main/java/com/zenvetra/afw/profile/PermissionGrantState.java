/*
 * Pairs a permission name with an Integer grant state.
 */
package com.zenvetra.afw.profile;

public class PermissionGrantState {

	public String permission;
	public Integer state;

	/**
	 * Private no-argument constructor; Gson can still use it through reflection when it builds
	 * these from profile JSON.
	 */
	private PermissionGrantState() {
	}

	public PermissionGrantState(String permission, Integer state) {
		this.permission = permission;
		this.state = state;
	}
}
