// Stand-in for TTNet's init: keeps the host dependency and installs the app's API and monitor
// hooks, which the stand-in's service factory (h.d_2) runs on every request.
package com.bytedance.ttnet;

import android.app.Application;
import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;

public class TTNetInit {
    private static volatile ITTNetDepend depend;
    private static volatile boolean inited;

    public static void setTTNetDepend(ITTNetDepend ttNetDepend) {
        depend = ttNetDepend;
    }

    public static ITTNetDepend getTTNetDepend() {
        return depend;
    }

    public static void tryInitTTNet(Context context, Application application,
                                    NetworkParams.ApiProcessHook apiHook,
                                    NetworkParams.MonitorProcessHook monitorHook,
                                    Object commandListener, boolean isMainProcess, boolean lazyInit) {
        NetworkParams.setApiProcessHook(apiHook);
        NetworkParams.setMonitorProcessHook(monitorHook);
        if (apiHook != null) {
            apiHook.onTryInit();
        }
        inited = true;
    }

    /** Nothing to warm up: requests go through OkHttp. */
    public static void preInitCronetKernel() {
    }

    public static boolean isInited() {
        return inited;
    }
}
