package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the replies of the apps the agent sends commands to, and hands them to the callbacks
 * waiting for them.
 */
public class AppMessageReceiver extends BroadcastReceiver {

	/**
	 * uuid: the request the reply answers; sender: the replying app; message: its answer.
	 */
	public interface AppReceiverCallback {
		void onReceive(String uuid, int resultcode, String sender, String message);
	}

	private static final List<AppReceiverCallback> callbacks = new ArrayList<AppReceiverCallback>();

	public static synchronized void registerCallback(AppReceiverCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public static synchronized void unregisterCallback(AppReceiverCallback callback) {
		callbacks.remove(callback);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		List<AppReceiverCallback> waiting;
		synchronized (AppMessageReceiver.class) {
			waiting = new ArrayList<AppReceiverCallback>(callbacks);
		}
		for (AppReceiverCallback callback : waiting) {
			callback.onReceive(intent.getStringExtra("uuid"), intent.getIntExtra("resultcode", -1), intent.getStringExtra("sender"),
					intent.getStringExtra("message"));
		}
	}
}
