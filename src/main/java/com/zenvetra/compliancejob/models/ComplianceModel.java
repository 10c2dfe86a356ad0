package com.zenvetra.compliancejob.models;

import com.google.gson.Gson;
import com.zenvetra.utils.Job;

import java.util.List;

/**
 * One action of one rule, as it is stored: the rule, the action and the delay after which the
 * action runs once the rule is broken.
 */
public class ComplianceModel {

	private final String ruleName;
	private final ComplianceAction action;
	private final long delay;
	private String actionState;

	public ComplianceModel(String ruleName, ComplianceRule rule, ComplianceAction action) {
		this.ruleName = ruleName;
		this.action = action;
		this.delay = rule.getPeriod() == null ? 0 : rule.getTime();
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getType() {
		return action.Type;
	}

	public long getDelay() {
		return delay;
	}

	public String getActionState() {
		return actionState;
	}

	public void setActionState(String actionState) {
		this.actionState = actionState;
	}

	/**
	 * The jobs of an Apply_Job action; null for other actions.
	 */
	public List<Job> getJobsXmls() {
		return action.Jobs;
	}

	public String getActionJson() {
		return new Gson().toJson(action);
	}
}
