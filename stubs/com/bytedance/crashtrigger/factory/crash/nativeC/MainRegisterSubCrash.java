// Stands in for the crash tool library's native crash (main thread, register, sub thread), which
// needs its native library: the stand-in fails the main thread with an exception instead.
package com.bytedance.crashtrigger.factory.crash.nativeC;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

public class MainRegisterSubCrash extends BaseCrash {
    private static final String CRASH = "native crash: main thread, register, sub thread";

    @Override
    public void trigger(Context context) {
        throw new IllegalStateException(CRASH);
    }
}
