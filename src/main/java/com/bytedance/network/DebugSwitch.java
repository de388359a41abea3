package com.bytedance.network;

/**
 * Holds one process-wide flag in a static field shared by all callers.
 */
class DebugSwitch {
    private static boolean debugEnabled;
    public static void setDebugEnabled(boolean debugEnabled) {
        DebugSwitch.debugEnabled = debugEnabled;
    }
}
