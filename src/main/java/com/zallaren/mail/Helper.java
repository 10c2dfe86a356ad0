package com.zallaren.mail;

import android.content.Context;
import android.text.TextUtils;

import com.zallaren.common.tool.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Crash reports: an HTML page of the exception, and the file it is kept in.
 */
public class Helper {

	public static String getHTML(Throwable t, Context context) {
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		return "<html><body><h3>Crash report of " + TextUtils.htmlEncode(context.getPackageName()) + " at " + new Date()
				+ "</h3><p>" + TextUtils.htmlEncode(String.valueOf(Logger.getProductDetails())) + "</p><pre>"
				+ TextUtils.htmlEncode(trace.toString()) + "</pre></body></html>";
	}

	public static void writeTextToFile(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}
}
