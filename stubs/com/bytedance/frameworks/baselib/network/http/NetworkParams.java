// Stand-in for TTNet's network params: the app's API hook (common params on urls and forms,
// results) and monitor hook (timings of each request), both set by TTNetInit.tryInitTTNet.
package com.bytedance.frameworks.baselib.network.http;

import java.util.Map;

public class NetworkParams {
    private static volatile ApiProcessHook apiHook;
    private static volatile MonitorProcessHook monitorHook;

    public interface ApiProcessHook {
        void handleApiError(String logType, Throwable e, long time, BaseHttpRequestInfo info);

        void handleApiOk(String logType, long time, BaseHttpRequestInfo info);

        void onTryInit();

        String addCommonParams(String url, boolean isSsl);

        String addRequestVertifyParams(String url, boolean isSsl, Object... extra);

        void putCommonParams(Map<String, String> map, boolean isSsl);

        Map<String, String> getCommonParamsByLevel(int level);
    }

    public interface MonitorProcessHook {
        void monitorApiError(long startTime, long endTime, String url, String errorKey,
                             BaseHttpRequestInfo requestInfo, Throwable exception);

        void monitorApiOk(long startTime, long endTime, String url, String errorKey,
                          BaseHttpRequestInfo requestInfo);
    }

    public static void setApiProcessHook(ApiProcessHook hook) {
        apiHook = hook;
    }

    public static ApiProcessHook getApiProcessHook() {
        return apiHook;
    }

    public static void setMonitorProcessHook(MonitorProcessHook hook) {
        monitorHook = hook;
    }

    public static MonitorProcessHook getMonitorProcessHook() {
        return monitorHook;
    }

    /** Lets the app's hook write its common params into a form or query map. */
    public static void putCommonParams(Map<String, String> map, boolean isSsl) {
        ApiProcessHook hook = apiHook;
        if (hook != null && map != null) {
            hook.putCommonParams(map, isSsl);
        }
    }
}
