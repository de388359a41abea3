// Stands in for the web container SDK's event reporter: records each event it is handed.
package com.bytedance.bytewebview.monitor;

import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventReporter {
    /** Every event handed in, as "name status metric", in order. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private EventReporter() {}

    public static void report(String name, int status, JSONObject metric, JSONObject extra) {
        monitorStatus(name, status, metric, extra);
    }

    public static void monitorEvent(String name, JSONObject status, JSONObject duration, JSONObject extra) {
        String event = name + " " + status + " " + duration;
        EVENTS.add(event);
        Log.i("EventReporter", event + (extra != null ? " " + extra : ""));
    }

    public static void monitorStatus(String name, int status, JSONObject metric, JSONObject extra) {
        String event = name + " " + status + " " + metric;
        EVENTS.add(event);
        Log.i("EventReporter", event + (extra != null ? " " + extra : ""));
    }
}
