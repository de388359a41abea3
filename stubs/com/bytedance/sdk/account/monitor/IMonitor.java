package com.bytedance.sdk.account.monitor;

import org.json.JSONObject;

// Stand-in for the passport SDK's monitor interface: the host app implements it to receive events.
public interface IMonitor {
    void onEvent(String event, JSONObject params);
}
