// Stands in for the app-log event SDK: records each event it is handed.
package com.ss.android.common.event;

import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventLogger {
    /** Every event handed in, as "name params", in order. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private EventLogger() {}

    public static void onEvent(String name, JSONObject params) {
        String event = name + " " + params;
        EVENTS.add(event);
        Log.i("EventLogger", event);
    }
}
