package com.bytedance.apm.agent.v2.instrumentation;

import android.util.Log;

// Stand-in for the APM SDK's application start tracing agent: it logs each trace point it is handed.
public class AppAgent {
    public static void onTrace(String method, boolean begin) {
        Log.d("AppAgent", "Application." + method + (begin ? " begin" : " end"));
    }
}
