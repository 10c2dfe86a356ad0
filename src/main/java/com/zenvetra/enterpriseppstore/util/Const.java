package com.zenvetra.enterpriseppstore.util;

/**
 * Names used by the enterprise app store.
 */
public class Const {

	public static final String packageName = "packageName";
}
