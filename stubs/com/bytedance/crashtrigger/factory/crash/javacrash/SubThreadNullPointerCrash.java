// Stands in for the crash tool library's Java crash on a worker thread: a null pointer there.
package com.bytedance.crashtrigger.factory.crash.javacrash;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

public class SubThreadNullPointerCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        new Thread(() -> {
            Object missing = null;
            missing.toString();
        }, "crash-trigger").start();
    }
}
