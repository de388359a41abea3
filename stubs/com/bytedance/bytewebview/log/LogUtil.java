// Stands in for the web container SDK's log facade: writes to the Android log.
package com.bytedance.bytewebview.log;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {}

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
