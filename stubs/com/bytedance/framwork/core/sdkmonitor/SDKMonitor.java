// Stands in for the SDK monitor of one aid: records each event it is handed, with the common
// params its provider gives.
package com.bytedance.framwork.core.sdkmonitor;

import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDKMonitor {
    public interface ParamsProvider {
        String getSessionId();

        Map<String, String> getCommonParams();
    }

    /** Every event handed in, as "service category metric", in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    ParamsProvider provider;

    public void monitorEvent(String serviceName, JSONObject log, JSONObject category, JSONObject metric) {
        String event = serviceName + " " + category + " " + metric;
        events.add(event);
        Log.i("SDKMonitor", event + (provider != null ? " " + provider.getCommonParams() : ""));
    }
}
