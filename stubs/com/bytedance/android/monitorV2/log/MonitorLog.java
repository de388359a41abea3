// Stands in for the hybrid monitor SDK's log facade: writes to the Android log.
package com.bytedance.android.monitorV2.log;

import android.util.Log;

public final class MonitorLog {
    private MonitorLog() {}

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
