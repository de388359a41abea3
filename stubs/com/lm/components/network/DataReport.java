// Stand-in for the network SDK's event callback, which the app implements.
package com.lm.components.network;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public interface DataReport {
    void reportMap(String eventId, Map<String, String> extra);

    void reportInit(Context context, String category, String content);

    void reportTimedEvent(Context context, String category, String label, String status, long duration, long gap, JSONObject extra);
}
