// Stand-in for the event SDK's v1 event entry (category, tag, label, value, extra value, extra
// JSON): queued as the event "<category>_<tag>" with those fields as params.
package com.ss.android.common.b;

import android.content.Context;

import com.ss.android.common.applog.x;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    public static void a(Context context, String category, String tag) {
        a(context, category, tag, null, 0, 0, null);
    }

    public static void a(Context context, String category, String tag, long value, long extValue, JSONObject extra) {
        a(context, category, tag, null, value, extValue, extra);
    }

    public static void a(Context context, String category, String tag, String label, long value, long extValue, JSONObject extra) {
        try {
            JSONObject params = extra == null ? new JSONObject() : new JSONObject(extra.toString());
            params.put("category", category).put("tag", tag).put("value", value).put("ext_value", extValue);
            if (label != null) {
                params.put("label", label);
            }
            x.onEvent(category + "_" + tag, params);
        } catch (JSONException e) {
            com.ss.android.common.c.b_2.d("bad event extra: " + e);
        }
    }
}
