package com.zenvetra.vr.database;

/**
 * An app allowed in the VR home screen.
 */
public class VrAppInfo {

	private final String label;
	private final String packageName;

	public VrAppInfo(String label, String packageName) {
		this.label = label;
		this.packageName = packageName;
	}

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}
}
