/*
 * Wraps a list of Certificate entries as a single policy object.
 */
package com.zenvetra.afw.profile;

import java.util.List;

public class CaCertificatePolicy {

	 public List<Certificate> certificates;
	 
	
}
