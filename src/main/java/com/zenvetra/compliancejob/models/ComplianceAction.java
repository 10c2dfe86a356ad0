package com.zenvetra.compliancejob.models;

import com.zenvetra.utils.Job;

import java.util.List;

/**
 * An action of a compliance rule, as the server sends it: its type (a ComplianceConst.Rule action
 * name) and what the type needs: the text of a message, the address of an e-mail, the jobs to apply.
 */
public class ComplianceAction {

	public String Type;
	public String Message;
	public String Email;
	public List<Job> Jobs;
}
