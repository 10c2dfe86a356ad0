package com.zenvetra.enterpriseagentclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zallaren.enterpriseagent.client.EnterpriseAgentClient;
import com.zenvetra.utils.Logger;

/**
 * The agent's connection to the enterprise agent app's service.
 */
public class NixEnterpriseAgentServiceClient implements ServiceConnection {

	private static final String ENTERPRISE_AGENT_PACKAGE = "com.zallaren.enterpriseagent";
	private static final String ENTERPRISE_AGENT_ACTION = "com.zallaren.enterpriseagent.BIND";

	public static EnterpriseAgentClient.CONNECTIONSTATUS connectionStatus = EnterpriseAgentClient.CONNECTIONSTATUS.LOCAL;
	private boolean bound;

	/**
	 * Binds to the enterprise agent app; false when it is not installed or refuses the bind.
	 */
	public static boolean initService(Context context, NixEnterpriseAgentServiceClient client) {
		Intent intent = new Intent(ENTERPRISE_AGENT_ACTION).setPackage(ENTERPRISE_AGENT_PACKAGE);
		if (context.getPackageManager().resolveService(intent, 0) == null) {
			return false;
		}
		client.bound = context.bindService(intent, client, Context.BIND_AUTO_CREATE);
		return client.bound;
	}

	public static void releaseService(Context context, NixEnterpriseAgentServiceClient client) {
		if (client != null && client.bound) {
			context.unbindService(client);
			client.bound = false;
		}
	}

	public static void setConnectionStatus(EnterpriseAgentClient.CONNECTIONSTATUS status) {
		connectionStatus = status;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.logInfo("Connected to EnterpriseAgent");
		setConnectionStatus(EnterpriseAgentClient.CONNECTIONSTATUS.REMOTE);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.logInfo("Disconnected from EnterpriseAgent");
		setConnectionStatus(EnterpriseAgentClient.CONNECTIONSTATUS.LOCAL);
	}
}
