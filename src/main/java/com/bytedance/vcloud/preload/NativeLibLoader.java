package com.bytedance.vcloud.preload;

import android.util.Log;

/**
 * Loads the load manager's native library once; libraryLoaded tells whether it is there.
 */
class NativeLibLoader {
    static volatile boolean libraryLoaded;
    private static boolean tried;

    static synchronized void loadLibrary() {
        if (tried) {
            return;
        }
        tried = true;
        try {
            System.loadLibrary("preload");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Log.w("NativeLibLoader", "no native library: " + e.getMessage());
        }
    }
}
