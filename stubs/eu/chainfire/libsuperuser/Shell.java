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
				OutputStream shellInput = process.getOutputStream();
				shellInput.write("id\nexit\n".getBytes("UTF-8"));
				shellInput.close();
				BufferedReader shellOutput = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
				String line = shellOutput.readLine();
				process.waitFor();
				return line != null && line.contains("uid=0");
			} catch (Exception e) {
				return false;
			}
		}
	}
}
