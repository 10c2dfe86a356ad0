package com.zenvetra.send;

import com.zenvetra.Settings;
import com.zenvetra.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One exchange with the management server: the message body is POSTed to the job address and the
 * reply handed to the callback.
 */
public class JobIx {

	public String url;
	public String data;
	public JobCallback callback;

	public JobIx(String data) {
		this(null, data);
	}

	public JobIx(String url, String data) {
		this.url = url;
		this.data = data;
	}

	/**
	 * The server's job address, from the settings.
	 */
	public static String jobUrl() {
		return Settings.HttpHeader() + Settings.Server() + "/nixjob.ashx";
	}

	public void send(JobCallback callback) {
		this.callback = callback;
		HttpResultMessage result = post(url == null ? jobUrl() : url, data, callback);
		if (callback != null) {
			callback.onComplete(result);
		}
	}

	static HttpResultMessage post(String address, String body, JobCallback callback) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.close();
			int responseCode = connection.getResponseCode();
			boolean isSuccess = responseCode >= 200 && responseCode < 300;
			String reply = read(isSuccess ? connection.getInputStream() : connection.getErrorStream());
			return new HttpResultMessage(reply, isSuccess, callback, null, responseCode);
		} catch (Exception e) {
			Logger.logError(e);
			return new HttpResultMessage(null, false, callback, e, -1);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	static String read(InputStream in) throws java.io.IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/**
	 * The server's reply: its body, whether it was a 2xx, the HTTP code (-1 when none came) and the
	 * exception that stopped the exchange.
	 */
	public static class HttpResultMessage {

		public String httpMessage;
		public boolean isSuccess;
		public JobCallback callback;
		public Exception exception;
		public int responseCode;

		public HttpResultMessage(String httpMessage, boolean isSuccess, JobCallback callback, Exception exception, int responseCode) {
			this.httpMessage = httpMessage;
			this.isSuccess = isSuccess;
			this.callback = callback;
			this.exception = exception;
			this.responseCode = responseCode;
		}
	}
}
