// Stand-in for the event SDK's v3 event entry: a(event, params) queues the event.
package com.ss.android.common.b;

import com.ss.android.common.applog.x;

import org.json.JSONObject;

public class a_2 {
    public static void a(String event, JSONObject params) {
        x.onEvent(event, params);
    }
}
