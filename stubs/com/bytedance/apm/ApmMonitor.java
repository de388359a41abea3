// Stands in for the APM SDK's event monitor: records each event it is handed.
package com.bytedance.apm;

import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApmMonitor {
    /** Every event handed in, as "service extra", in order. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private ApmMonitor() {}

    public static void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        String event = serviceName + " " + extra;
        EVENTS.add(event);
        Log.i("ApmMonitor", event);
    }
}
