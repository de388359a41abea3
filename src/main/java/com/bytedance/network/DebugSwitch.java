package com.bytedance.network;

/**
 * Holds one process-wide flag in a static field shared by all callers; the network manager sets
 * it, the gecko client's network log reads it.
 */
public class DebugSwitch {
    private static boolean debugEnabled;
    public static void setDebugEnabled(boolean debugEnabled) {
        DebugSwitch.debugEnabled = debugEnabled;
    }

    public static boolean isEnabled() {
        return debugEnabled;
    }
}
