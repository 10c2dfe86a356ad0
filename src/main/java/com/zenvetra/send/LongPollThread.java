package com.zenvetra.send;

import com.zallaren.common.tool.Util;
import com.zenvetra.JobManagerThread;
import com.zenvetra.NixService;
import com.zenvetra.SendRequest;
import com.zenvetra.Settings;
import com.zenvetra.utils.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

/**
 * The long poll: asks the server for the device's pending jobs, hands each one to the agent's
 * handler for its type, and keeps the online state.
 */
public class LongPollThread extends Thread {

	private static final long RETRY_DELAY = 10000;

	private volatile boolean running = true;
	private volatile HttpURLConnection connection;
	private final Object lock = new Object();

	public LongPollThread() {
		setName("LongPollThread");
	}

	/**
	 * No push service is used; jobs come through the long poll.
	 */
	public static boolean useGcm() {
		return false;
	}

	public boolean isRunning() {
		return running && isAlive();
	}

	@Override
	public void run() {
		while (running) {
			boolean online = poll();
			NixService.setOnline(online && running);
			if (running && !online) {
				synchronized (lock) {
					try {
						lock.wait(RETRY_DELAY);
					} catch (InterruptedException e) {
						// woken to poll again or to stop
					}
				}
			}
		}
	}

	private boolean poll() {
		try {
			String address = Settings.HttpHeader() + Settings.Server() + "/longpoll.ashx?DeviceID="
					+ URLEncoder.encode(Settings.DeviceID(), "UTF-8") + "&DeviceName=" + URLEncoder.encode(Settings.DeviceName(), "UTF-8");
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(Util.parseInt(Settings.LongPollTimeoutinMS(), 70000));
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			String jobs = JobIx.read(connection.getInputStream());
			Settings.lastHitTime(new Date().toString());
			if (!Util.isNullOrWhitespace(jobs)) {
				Element root = Util.loadXMLFromString(jobs).getDocumentElement();
				// The server names the device the first time it polls.
				if (Util.isNullOrWhitespace(Settings.DeviceID()) && root.hasAttribute("DeviceID")) {
					Settings.DeviceID(root.getAttribute("DeviceID"));
				}
				NodeList list = root.getElementsByTagName("Job");
				for (int i = 0; i < list.getLength(); i++) {
					Element job = (Element) list.item(i);
					JobManagerThread.handleJob(job.getAttribute("Type"), job.getAttribute("ID"), job.getTextContent());
				}
			}
			return true;
		} catch (Exception e) {
			Logger.logError(e);
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Polls again at once when waiting after a failure.
	 */
	void wakeUp() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	void disconnect() {
		running = false;
		HttpURLConnection current = connection;
		if (current != null) {
			current.disconnect();
		}
		wakeUp();
		interrupt();
		NixService.setOnline(false);
	}
}
