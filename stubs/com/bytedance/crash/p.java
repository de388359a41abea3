// Stand-in for the crash SDK's (Npth) runtime: the application context and the device id.
package com.bytedance.crash;

import android.content.Context;

public class p {
    private static final p INSTANCE = new p();
    static Context context;
    private volatile String deviceId;

    public static p d() {
        return INSTANCE;
    }

    public static Context j() {
        return context;
    }

    public void a(String deviceId) {
        this.deviceId = deviceId;
    }

    String deviceId() {
        return deviceId;
    }
}
