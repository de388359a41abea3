// Stands in for the crash tool library's Java crash on the main thread: a null pointer on the
// caller's (main) thread.
package com.bytedance.crashtrigger.factory.crash.javacrash;

import android.content.Context;

import com.bytedance.crashtrigger.factory.crash.BaseCrash;

public class MainThreadNullPointerCrash extends BaseCrash {
    @Override
    public void trigger(Context context) {
        Object missing = null;
        missing.toString();
    }
}
