/*
 * Passes each received broadcast to every registered WifiBroadcastCallback, in the order they were
 * registered. The listener list is static, so it is shared by all receiver instances; registering
 * the same callback twice makes it run twice per broadcast, and each unregister removes one entry.
 */
package com.zenvetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class WifiBroadCastReceiver extends BroadcastReceiver {
    /**
     * Callbacks must not register or unregister from inside onBroadcastReceived, because changing
     * the list during the for-each loop throws ConcurrentModificationException.
     */
    private static final ArrayList<WifiBroadcastCallback> callbacks = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        for(final WifiBroadcastCallback callback : callbacks)
            callback.onBroadcastReceived();
    }


    public interface WifiBroadcastCallback {
        void onBroadcastReceived();
    }

    public static void registerListener(WifiBroadcastCallback callback) {
        callbacks.add(callback);
    }

    public static void unregisterListener(WifiBroadcastCallback callback) {
        callbacks.remove(callback);
    }
}
