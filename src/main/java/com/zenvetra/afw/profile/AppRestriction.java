/*
 * Holds one app restriction entry as public string fields, including select values and keys.
 */
package com.zenvetra.afw.profile;

public class AppRestriction {

	public String Description;
	public String Key;
	public String Title;
	public String Type;
	public String Value;
	public String SelectValues, SelectKeys;

}
