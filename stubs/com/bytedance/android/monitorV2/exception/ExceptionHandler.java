// Stands in for the hybrid monitor SDK's exception sink: logs what it is handed.
package com.bytedance.android.monitorV2.exception;

import android.util.Log;

public final class ExceptionHandler {
    private ExceptionHandler() {}

    public static void handle(Throwable t) {
        Log.e("MonitorException", "monitor error", t);
    }
}
