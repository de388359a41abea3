/*
 * A started service whose onStartCommand runs on the main thread, so its sleep stalls that thread;
 * onBind returns null, so it cannot be bound.
 */
package com.bytedance.crashtrigger.factory.crash.anr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.bytedance.crashtrigger.factory.CrashFactory;

/**
 * Started by ServiceAnrCrash: blocks the main thread for CrashFactory.sleepDuration ms.
 */
public class AnrService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SystemClock.sleep(CrashFactory.sleepDuration);
        stopSelf(startId);
        // Not sticky, so the system does not restart it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
