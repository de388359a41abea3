// Stand-in for the push SDK's event sender, which the app implements: v1 events and v3 events.
package com.bytedance.push.d;

import android.content.Context;

import org.json.JSONObject;

public interface f {
    void a(Context context, String category, String tag, String label, long value, long extValue, JSONObject extra);

    void a(String event, JSONObject params);
}
