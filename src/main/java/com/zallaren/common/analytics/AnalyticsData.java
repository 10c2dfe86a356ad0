/*
 * Holds one row of the usage table. The constructor parses the stored start and end text with
 * SureAnalytics.formatDate and works out the elapsed seconds between them once, at construction.
 */
package com.zallaren.common.analytics;

import java.util.Date;

public class AnalyticsData {
	private int id = -1;
	private String name = "";
	private String shortcutName = "";
	private String info = "";
	private Date start = null;
	private Date end = null;
	private long totalUpTimeInSeconds = 0;

	public AnalyticsData(int id, String name, String shortcutName,String info, String start, String end) {
		this.id = id;
		this.name = name;
		this.shortcutName = shortcutName;
		this.info = info;
		this.start = SureAnalytics.formatDate(start);
		this.end = SureAnalytics.formatDate(end);
		calculateUpTime();
	}

	/**
	 * @return the shortcutName
	 */
	public String getShortcutName() {
		return shortcutName;
	}

	/**
	 * @param shortcutName the shortcutName to set
	 */
	public void setShortcutName(String shortcutName) {
		this.shortcutName = shortcutName;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	public long getTotalUpTimeInSeconds() {
		// A missing date leaves the total at 0. An end earlier than the start gives a negative
		// total, which is reported as 0.
		if (totalUpTimeInSeconds > 0) {
			return totalUpTimeInSeconds;
		}
		return 0;
	}

	public void calculateUpTime() {
		if (end != null && start != null) {
			// getTime() is in milliseconds. So 10:00:00 to 10:01:30 on the same day is 90000 ms,
			// which gives 90. Integer division drops any part second.
			totalUpTimeInSeconds = (end.getTime() - start.getTime()) / 1000;
		}
	}
}
