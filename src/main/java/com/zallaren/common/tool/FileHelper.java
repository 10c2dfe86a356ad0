package com.zallaren.common.tool;

import java.io.File;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class FileHelper {

	/**
	 * The file's text without surrounding white space; null when it cannot be read.
	 */
	public static String ReadFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8").trim();
		} catch (Exception e) {
			return null;
		}
	}
}
