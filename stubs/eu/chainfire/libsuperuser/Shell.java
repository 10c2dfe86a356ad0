/*
 * Stand-in for libsuperuser (eu.chainfire.libsuperuser, not served by any registry): only
 * Shell.SU.available(), which runs "su" and tells whether a root shell answered.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class Shell {

	public static class SU {

		/**
		 * True when "su" starts and its shell reports uid 0.
		 */
		public static boolean available() {
			try {
				Process process = Runtime.getRuntime().exec("su");
				OutputStream in = process.getOutputStream();
				in.write("id\nexit\n".getBytes("UTF-8"));
				in.close();
				BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
				String line = out.readLine();
				process.waitFor();
				return line != null && line.contains("uid=0");
			} catch (Exception e) {
				return false;
			}
		}
	}
}
