// Stand-in for the bridge SDK's monitor: records each report (status, service, measures, extras)
// in the log and keeps the last ones for the reader.
package com.bytedance.sdk.bridge.monitor;

import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BridgeMonitor {
    public static final BridgeMonitor INSTANCE = new BridgeMonitor();

    public final List<String> reports = new CopyOnWriteArrayList<>();

    public void report(int status, String service, JSONObject measure, JSONObject extra) {
        String line = service + " status=" + status + " measure=" + measure + " extra=" + extra;
        reports.add(line);
        Log.i("BridgeMonitor", line);
    }
}
