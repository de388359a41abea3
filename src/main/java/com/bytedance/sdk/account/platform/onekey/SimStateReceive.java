/*
 * Listens for SIM state change broadcasts and, on each one, calls SimUtils.reset, which drops the
 * cached SIM readiness and operator and clears the carrier state.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SimStateReceive extends BroadcastReceiver {

    private static SimStateReceive instance;
    private static boolean registered = false;

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        // One receiver instance is shared, so calling register again registers the same object
        // with the new context.
        if (instance == null) {
            instance = new SimStateReceive();
        }
        context.registerReceiver(instance, filter);
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SimUtils.reset();
    }
}
