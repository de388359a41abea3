// Stand-in for the template engine's UI-thread helper: runs at once on the main thread, else posts.
package com.zenlafen.tasm.utils;

import android.os.Handler;
import android.os.Looper;

public final class SubscriberIndex {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private SubscriberIndex() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
