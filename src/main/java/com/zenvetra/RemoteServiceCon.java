package com.zenvetra;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The home screen's connection to the agent's service.
 */
public class RemoteServiceCon implements ServiceConnection {

	public static NixService.NixBinder remoteIntf;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		remoteIntf = (NixService.NixBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		remoteIntf = null;
	}
}
