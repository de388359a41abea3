/*
 * Crash that sleeps the calling thread for CrashFactory.sleepDuration; TriggerDialog calls trigger
 * on the main looper, so that thread stops answering input.
 */
package com.bytedance.crashtrigger.factory.crash.anr;

import android.content.Context;
import android.os.SystemClock;

import com.bytedance.crashtrigger.factory.CrashFactory;
import com.bytedance.crashtrigger.factory.crash.BaseCrash;

public class InputAnrCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        SystemClock.sleep(CrashFactory.sleepDuration);
    }
}
