// Stands in for the APM SDK core: keeps the two core switches and tells the main process.
package com.bytedance.apm;

import android.app.Application;

public final class ApmCore {
    private static volatile boolean coreP;
    private static volatile boolean coreQ;

    private ApmCore() {}

    public static void setCoreP(boolean value) {
        coreP = value;
    }

    public static void setCoreQ(boolean value) {
        coreQ = value;
    }

    /** A secondary process of the app is named with a ':' suffix. */
    public static boolean isMainProcess() {
        String name = Application.getProcessName();
        return name == null || !name.contains(":");
    }
}
