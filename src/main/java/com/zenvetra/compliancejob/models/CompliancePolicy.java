/*
 * Turns a compliance policy's five rules into stored action records and then checks the device
 * against the policy. addToDataBase expands each rule into one ComplianceModel per action through
 * getComplianceJobList. It passes any jobs those models carry to JobManagerThread for download,
 * writes models of known action types to the compliance table, and then calls verifyComplianceJob.
 * verifyComplianceJob takes no policy; it re-reads the policy JSON from Settings, reports a
 * sub-job response for each rule it checks, and either runs that rule's actions or resets its
 * action status. The static isWaitingForResoponse flag gates model creation across threads.
 */
package com.zenvetra.compliancejob.models;

import android.content.Context;

import com.zallaren.common.tool.Logger;
import com.zallaren.common.tool.Util;
import com.zallaren.utility.general.SuperuserUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenvetra.JobManagerThread;
import com.zenvetra.Settings;
import com.zenvetra.Utility;
import com.zenvetra.compliancejob.ComplianceConst;
import com.zenvetra.compliancejob.ComplianceDatabase;
import com.zenvetra.compliancejob.ComplianceUtility;
import com.zenvetra.compliancejob.PerformActions;
import com.zenvetra.db.NixSQLiteConnector;
import com.zenvetra.utils.Job;

import java.util.ArrayList;
import java.util.List;

public class CompliancePolicy{
	/**
	 * Gson fills these fields by name from the policy JSON in verifyComplianceJob, and any of them
	 * is null when the JSON has no such rule.
	 */
	public ComplianceRule OSVersionRule,JailBrokenRootedRule,OnlineDeviceConnectivityRule,SimChangeRule,PasscodePolicyRule;
	/**
	 * Volatile so that the spin loop in getComplianceJobList sees another thread clearing it.
	 */
	public static volatile boolean isWaitingForResoponse=false;
    /**
     * Shared buffer that getAllInstallJobs clears and refills; the list it returns is this same
     * object, so each call replaces the previous result.
     */
    private static List<Job> jobUtilsList=new ArrayList<>();
	//Add Policy to DB
	public synchronized static void addToDataBase(CompliancePolicy compliancePolicy) {
        List<ComplianceModel> modelList = new ArrayList<>();
		List<ComplianceModel> osrules= getComplianceJobList("OSVersionRule", compliancePolicy.OSVersionRule);
		List<ComplianceModel> jailrootrule= getComplianceJobList("JailBrokenRootedRule", compliancePolicy.JailBrokenRootedRule);
        List<ComplianceModel> onlinedeviceconnectivityrule= getComplianceJobList("OnlineDeviceConnectivityRule", compliancePolicy.OnlineDeviceConnectivityRule);
		List<ComplianceModel> simchangerule= getComplianceJobList("SimChangeRule", compliancePolicy.SimChangeRule);
		List<ComplianceModel> passwordpolicyrule= getComplianceJobList("PasscodePolicyRule", compliancePolicy.PasscodePolicyRule);
		modelList.addAll(osrules);
		modelList.addAll(jailrootrule);
		modelList.addAll(simchangerule);
        modelList.addAll(onlinedeviceconnectivityrule);
		modelList.addAll(passwordpolicyrule);

        // The models are pooled only to gather their jobs, so the download starts before any model
        // is written to the database.
        List<Job> jobList = getAllInstallJobs(modelList);
        if (jobList != null && jobList.size() > 0) {
            JobManagerThread.startDownloadingComplianceJob(jobList);
        }
		// Each rule's models are stored on their own; addToComplianceDatabase filters them by
		// action type.
		addToComplianceDatabase(osrules);
		addToComplianceDatabase(jailrootrule);
		addToComplianceDatabase(simchangerule);
        addToComplianceDatabase(onlinedeviceconnectivityrule);
		addToComplianceDatabase(passwordpolicyrule);
		// The checks read the policy from Settings.complianceJobJson, not from compliancePolicy,
		// so they use whatever JSON Settings holds at this point.
		verifyComplianceJob(Settings.cntxt);
	}

    /**
     * Concatenates every model's job list and skips null lists; with no models or no jobs the
     * result is empty rather than null.
     */
    private static List<Job> getAllInstallJobs(final List<ComplianceModel> modelList) {
        jobUtilsList.clear();
		for(int i= 0; i< modelList.size(); i++) {
            List<Job> list = modelList.get(i).getJobsXmls();
            if (list != null) {
                jobUtilsList.addAll(list);
            }
        }
        return jobUtilsList;
    }

    /**
     * Stores only models whose type matches one of the six action names, ignoring case, and first
     * sets the action state to the spelling that ComplianceConst gives; a model of any other type
     * is not written to the table.
     */
    private static void addToComplianceDatabase(List<ComplianceModel> list) {
		for(int i= 0; i< list.size(); i++) {
			ComplianceModel complianceModel= list.get(i);
			if(complianceModel.getType().equalsIgnoreCase(ComplianceConst.Rule.Send_Message.toString()))
			{
				complianceModel.setActionState(ComplianceConst.Rule.Send_Message.toString());
				ComplianceDatabase.addRulesToTable(complianceModel, NixSQLiteConnector.getSqlConnector().getWritableDatabase());
			}
			if(complianceModel.getType().equalsIgnoreCase(ComplianceConst.Rule.Lock_Device.toString()))
			{
				complianceModel.setActionState(ComplianceConst.Rule.Lock_Device.toString());
				ComplianceDatabase.addRulesToTable(complianceModel, NixSQLiteConnector.getSqlConnector().getWritableDatabase());
			}
			if(complianceModel.getType().equalsIgnoreCase(ComplianceConst.Rule.Move_To_Blacklist.toString()))
			{
				complianceModel.setActionState(ComplianceConst.Rule.Move_To_Blacklist.toString());
				ComplianceDatabase.addRulesToTable(complianceModel, NixSQLiteConnector.getSqlConnector().getWritableDatabase());
			}
			if(complianceModel.getType().equalsIgnoreCase(ComplianceConst.Rule.Wipe_The_Device.toString()))
			{
				complianceModel.setActionState(ComplianceConst.Rule.Wipe_The_Device.toString());
				ComplianceDatabase.addRulesToTable(complianceModel, NixSQLiteConnector.getSqlConnector().getWritableDatabase());
			}
			if(complianceModel.getType().equalsIgnoreCase(ComplianceConst.Rule.Email_Notification.toString()))
			{
				complianceModel.setActionState(ComplianceConst.Rule.Email_Notification.toString());
				ComplianceDatabase.addRulesToTable(complianceModel, NixSQLiteConnector.getSqlConnector().getWritableDatabase());
			}
			if(complianceModel.getType().equalsIgnoreCase(ComplianceConst.Rule.Apply_Job.toString()))
			{
				complianceModel.setActionState(ComplianceConst.Rule.Apply_Job.toString());
				ComplianceDatabase.addRulesToTable(complianceModel, NixSQLiteConnector.getSqlConnector().getWritableDatabase());
			}
		}
	}

	public synchronized static void verifyComplianceJob(Context mContext) {
		try {
			PerformActions performActions = null;
			boolean isDeviceRooted;
			// A failure in root detection counts as not rooted, so the rooted check still runs.
			try {
				isDeviceRooted = SuperuserUtils.isDeviceRooted();
			} catch (Exception e) {
				e.printStackTrace();
				isDeviceRooted = false;
			}
			CompliancePolicy policy = null;
			// Malformed JSON leaves policy null and skips every check; other exceptions reach the
			// outer catch and are only logged.
			try {
				Gson gson = new Gson();
				policy = gson.fromJson(Settings.complianceJobJson(), CompliancePolicy.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

			if (policy != null) {
				// Violated when the rooted state the policy expects differs from the detected one,
				// so AndroidRooted false on a rooted device runs the actions. A missing rule takes
				// the else branch and is reported as not violated.
				if (policy.JailBrokenRootedRule != null && policy.JailBrokenRootedRule.isAndroidRooted() != isDeviceRooted) {
					Utility.sendSubJobResponse("2", true);
					// On a violation the rule's delay is updated before its actions run; when the
					// rule is met, its action status is reset to 0 instead.
					ComplianceDatabase.updateDelayForRule(ComplianceConst.Rule.JailBrokenRootedRule.toString(), NixSQLiteConnector.getSqlConnector().getWritableDatabase());
					performActions = new PerformActions();
					performActions.performActionsForRule(mContext, ComplianceConst.Rule.JailBrokenRootedRule);
				} else {
					Utility.sendSubJobResponse("2", false);
					ComplianceDatabase.updateModelActionStatus(ComplianceConst.Rule.JailBrokenRootedRule.toString(), 0, NixSQLiteConnector.getSqlConnector().getWritableDatabase());
				}
				// checkOsVersionRule receives the whole policy, and a false result counts as a
				// violation.
				if (!ComplianceUtility.checkOsVersionRule(policy)) {
					Utility.sendSubJobResponse("1", true);
					ComplianceDatabase.updateDelayForRule(ComplianceConst.Rule.OSVersionRule.toString(), NixSQLiteConnector.getSqlConnector().getWritableDatabase());
					performActions = new PerformActions();
					performActions.performActionsForRule(mContext, ComplianceConst.Rule.OSVersionRule);
				} else {
					Utility.sendSubJobResponse("1", false);
					ComplianceDatabase.updateModelActionStatus(ComplianceConst.Rule.OSVersionRule.toString(), 0, NixSQLiteConnector.getSqlConnector().getWritableDatabase());
				}
				if (ComplianceUtility.isPasswordPolicyBroken()) {
					Utility.sendSubJobResponse("5", true);
					ComplianceDatabase.updateDelayForRule(ComplianceConst.Rule.PasscodePolicyRule.toString(), NixSQLiteConnector.getSqlConnector().getWritableDatabase());
					performActions = new PerformActions();
					performActions.performActionsForRule(Settings.cntxt, ComplianceConst.Rule.PasscodePolicyRule);
				} else {
					Utility.sendSubJobResponse("5", false);
					ComplianceDatabase.updateModelActionStatus(ComplianceConst.Rule.PasscodePolicyRule.toString(), 0, NixSQLiteConnector.getSqlConnector().getWritableDatabase());
				}
				// The SIM rule is judged only when both the current and the stored SIM state are
				// non-blank; otherwise nothing is reported for "4" and its status is left as it
				// was.
				if (!Util.isNullOrWhitespace(ComplianceUtility.getSimState(mContext)) && !Util.isNullOrWhitespace(Settings.oldSimState())) {
					if (!ComplianceUtility.getSimState(mContext).equalsIgnoreCase(Settings.oldSimState())) {
						Utility.sendSubJobResponse("4", true);
						ComplianceDatabase.updateDelayForRule(ComplianceConst.Rule.SimChangeRule.toString(), NixSQLiteConnector.getSqlConnector().getWritableDatabase());
						performActions = new PerformActions();
						performActions.performActionsForRule(Settings.cntxt, ComplianceConst.Rule.SimChangeRule);

					} else {
						Utility.sendSubJobResponse("4", false);
						ComplianceDatabase.updateModelActionStatus(ComplianceConst.Rule.SimChangeRule.toString(), 0, NixSQLiteConnector.getSqlConnector().getWritableDatabase());
					}
				}

			}
		} catch (Exception e) {
			Logger.logInfo("compiliance exception : "+e);
		}
	}

	//Get list of compliance model
	public static List<ComplianceModel> getComplianceJobList(String strRuleName,ComplianceRule rule)
	{
		// Builds one ComplianceModel per action of the rule, in action order, and a null rule or a
		// null action list gives an empty list. A model whose construction throws is skipped, but
		// any other Throwable makes the method return null.
		try
		{

			List<ComplianceModel> complianceModelList=new ArrayList<>();

			if (rule != null && rule.Actions != null) {
				for(int i=0;i<rule.Actions.size();i++)
				{
					// After each model is added, the loop spins until another thread clears
					// isWaitingForResoponse.
					try{
						complianceModelList.add(new ComplianceModel(strRuleName, rule, rule.Actions.get(i)));
						while(isWaitingForResoponse);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return complianceModelList;
		}
		catch (Throwable e) {
			Logger.logError(e);
		}
		return null;
	}
}
