/*
 * Holds one compliance rule as read from the policy JSON: the Android version bounds, the expected
 * rooted state, a delay given as an amount plus a unit, and the actions to take. getTime turns
 * Time and Period into milliseconds, and Actions is package-visible so CompliancePolicy reads it
 * directly.
 */
package com.zenvetra.compliancejob.models;

import com.zenvetra.compliancejob.ComplianceConst;

import java.util.List;

public class ComplianceRule
{
	private String AndroidVersionFirst,AndroidVersionSecond;

	private boolean AndroidRooted;
	private long Time;

	private String	Period;

	//getters and setters
	public String getAndroidVersionFirst() {
		return AndroidVersionFirst;
	}
	public void setAndroidVersionFirst(String androidVersionFirst) {
		AndroidVersionFirst = androidVersionFirst;
	}

	public String getAndroidVersionSecond() {
		return AndroidVersionSecond;
	}
	public void setAndroidVersionSecond(String androidVersionSecond) {
		AndroidVersionSecond = androidVersionSecond;
	}

	public boolean isAndroidRooted() {
		return AndroidRooted;
	}
	public void setAndroidRooted(boolean androidRooted) {
		AndroidRooted = androidRooted;
	}

	/**
	 * Converts Time from Period units to milliseconds. For example, Time 5 with Minutes gives
	 * 300,000.
	 */
	public long getTime() {

		return getUnitInms(Time,getPeriod());
	}

	/**
	 * Period must be non-null because equals is called on it. Units are matched exactly, and an
	 * unknown unit returns time unchanged. For example, 2 with Hours gives 7,200,000, and 1 with
	 * Months counts 30 days, giving 2,592,000,000.
	 */
	private static long getUnitInms(long time,String period)
	{
		if(period.equals(ComplianceConst.Seconds))
		{
			return time*1000;
		}
		else if(period.equals(ComplianceConst.Minutes))
		{
			return time*60*1000;
		}
		else if(period.equals(ComplianceConst.Hours))
		{
			return time*60*60*1000;
		}
		else if(period.equals(ComplianceConst.Days))
		{
			return time*24*60*60*1000;
		}
		else if(period.equals(ComplianceConst.Months))
		{
			return time*30*24*60*60*1000;
		}
		return time;
	}

	/**
	 * Despite the parameter name, the value is stored raw, and getTime converts it using Period.
	 */
	public void setTime(int millSeconds) {
		Time = millSeconds;
	}

	public String getPeriod() {
		return Period;
	}
	public void setPeriod(String period) {
		Period = period;
	}

	List<ComplianceAction> Actions;

	public List<ComplianceAction> getActions() {
		return Actions;
	}

	public void setActions(List<ComplianceAction> actions) {
		Actions = actions;
	}

}
