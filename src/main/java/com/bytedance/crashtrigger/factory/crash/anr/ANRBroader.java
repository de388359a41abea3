/*
 * Broadcast receiver that sleeps for CrashFactory.sleepDuration in onReceive, which normally runs
 * on the main thread, stalling it for 50 s by default.
 */
package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bytedance.crashtrigger.factory.CrashFactory;

public class ANRBroader extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SystemClock.sleep(CrashFactory.sleepDuration);
    }
}
