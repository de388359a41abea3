// Stands in for the SDK monitor's registry: one monitor per aid, set up by initMonitor. The
// config and report urls are kept, never called.
package com.bytedance.framwork.core.sdkmonitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SDKMonitorUtils {
    private static final Map<String, SDKMonitor> MONITORS = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> CONFIG_URLS = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> REPORT_URLS = new ConcurrentHashMap<>();

    private SDKMonitorUtils() {}

    public static void setConfigUrl(String aid, List<String> urls) {
        CONFIG_URLS.put(aid, urls);
    }

    public static void setDefaultReportUrl(String aid, List<String> urls) {
        REPORT_URLS.put(aid, urls);
    }

    public static void initMonitor(Context context, String aid, JSONObject params, SDKMonitor.ParamsProvider provider) {
        getInstance(aid).provider = provider;
    }

    public static SDKMonitor getInstance(String aid) {
        return MONITORS.computeIfAbsent(aid, a -> new SDKMonitor());
    }
}
