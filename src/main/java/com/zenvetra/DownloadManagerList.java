package com.zenvetra;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads running now.
 */
public class DownloadManagerList {

	private static final List<DownloadManagerThread> downloads = new ArrayList<DownloadManagerThread>();

	public static synchronized void add(DownloadManagerThread download) {
		downloads.removeIf(thread -> !thread.isAlive());
		downloads.add(download);
	}

	/**
	 * Wakes the downloads that wait for a network.
	 */
	public static synchronized void interruptAll() {
		for (DownloadManagerThread download : downloads) {
			if (download.isAlive()) {
				download.interrupt();
			}
		}
	}

	public static synchronized void showAllNotification(boolean show) {
		for (DownloadManagerThread download : downloads) {
			if (download.isAlive()) {
				if (show) {
					download.showNotification();
				} else {
					download.cancelNotification(false);
				}
			}
		}
	}
}
