package com.zallaren.common.tool;

/**
 * The automatic settings import.
 */
public class AutoImportThread {

	private static volatile boolean importInProgress;

	public static void setImportInProgress(boolean inProgress) {
		importInProgress = inProgress;
	}
}
