// Stands in for the crash tool library's native crash (sub thread, mmap, main thread), which
// needs its native library: the stand-in fails the sub thread with an exception instead.
package com.bytedance.crashtrigger.factory.crash.nativeC;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

public class SubMmapMainCrash extends BaseCrash {
    private static final String CRASH = "native crash: sub thread, mmap, main thread";

    @Override
    public void trigger(Context context) {
        new Thread(() -> {
            throw new IllegalStateException(CRASH);
        }, "crash-trigger").start();
    }
}
