package com.bytedance.apm.agent.v2.instrumentation;

import android.util.Log;

// Stand-in for the APM SDK's activity tracing agent: it logs each trace point it is handed.
public class ActivityAgent {
    public static void onTrace(String className, String method, boolean begin) {
        Log.d("ActivityAgent", className + "." + method + (begin ? " begin" : " end"));
    }
}
