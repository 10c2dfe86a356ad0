/*
 * Groups a default permission value with lists of Play Store and system application policies.
 */
package com.zenvetra.afw.profile;

import java.util.List;

public class ApplicationPolicy {

	public Integer defaultPermission;
	public List<PlayStoreApplicationPolicy> playstoreApplicationPolicy;
	public List<SystemApplicationPolicy> systemApplicationPolicy;
}
