// Stand-in for the network SDK's monitor callback, which the app implements: request timings and
// monitor logs.
package com.lm.components.network;

import org.json.JSONObject;

public interface Monitor {
    void reportEvent(long duration, long sendTime, String url, String ip, String traceCode, int status, int type, JSONObject extra);

    void reportEventDirect(long duration, long sendTime, String url, String ip, String traceCode, int status, int type, JSONObject extra);

    void reportLog(String logType, JSONObject data);

    boolean isEnabled(String type);
}
