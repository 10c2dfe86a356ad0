package com.zenvetra.compliancejob;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.google.gson.Gson;
import com.zallaren.common.tool.NotificationMail;
import com.zallaren.common.tool.Util;
import com.zenvetra.JobManagerThread;
import com.zenvetra.NixDeviceAdmin;
import com.zenvetra.NixService;
import com.zenvetra.Settings;
import com.zenvetra.Utility;
import com.zenvetra.compliancejob.models.ComplianceAction;
import com.zenvetra.compliancejob.models.CompliancePolicy;
import com.zenvetra.db.NixSQLiteConnector;
import com.zenvetra.utils.Logger;

/**
 * Runs the actions of a broken rule whose delay has passed, once each; the rule is checked again
 * when the next action falls due.
 */
public class PerformActions {

	public void performActionsForRule(Context context, ComplianceConst.Rule rule) {
		long now = System.currentTimeMillis();
		long nextDue = 0;
		SQLiteDatabase db = NixSQLiteConnector.getSqlConnector().getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(ComplianceDatabase.TABLE, new String[] { "_id", "type", "action", "duetime" }, "rule = ? AND status = 0 AND duetime > 0",
					new String[] { rule.toString() }, null, null, "_id");
			while (cursor.moveToNext()) {
				if (cursor.getLong(3) > now) {
					nextDue = nextDue == 0 ? cursor.getLong(3) : Math.min(nextDue, cursor.getLong(3));
					continue;
				}
				perform(context, rule, cursor.getString(1), new Gson().fromJson(cursor.getString(2), ComplianceAction.class));
				db.execSQL("UPDATE " + ComplianceDatabase.TABLE + " SET status = 1 WHERE _id = ?", new Object[] { cursor.getLong(0) });
			}
		} finally {
			Util.closeCursor(cursor);
			Util.closeDb(db);
		}
		if (nextDue > 0) {
			NixService.mainThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CompliancePolicy.verifyComplianceJob(Settings.cntxt);
				}
			}, nextDue - now);
		}
	}

	private void perform(Context context, ComplianceConst.Rule rule, String type, ComplianceAction action) {
		Logger.logInfo("Compliance: " + rule + " broken, action " + type);
		switch (ComplianceConst.Rule.valueOf(type)) {
		case Send_Message:
			NixService.mainThreadHandler.sendMessage(Message.obtain(NixService.mainThreadHandler, 9, action.Message));
			break;
		case Lock_Device:
			if (NixDeviceAdmin.IsAdminActive()) {
				((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
			}
			break;
		case Wipe_The_Device:
			if (NixDeviceAdmin.IsAdminActive()) {
				NixDeviceAdmin.WipeData();
			}
			break;
		case Email_Notification:
			NotificationMail.sendMail(action.Email, "", "", "Compliance rule broken on " + Settings.DeviceName(),
					rule + " is broken on " + Settings.DeviceName(), false);
			break;
		case Apply_Job:
			if (action.Jobs != null) {
				JobManagerThread.startDownloadingComplianceJob(action.Jobs);
			}
			break;
		default:
			break;
		}
		// The server moves the device to its blacklist on this report of the action.
		Utility.sendMessageToMDM("Compliance action " + type + " for " + rule);
	}
}
