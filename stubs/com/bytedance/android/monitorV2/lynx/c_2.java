// Stand-in for the hybrid monitor's template-view reporter: custom fields per monitored view, and
// the bridge-call infos and errors reported for it, which go to the view's uploader as "jsb_info"
// and "jsb_error".
package com.bytedance.android.monitorV2.lynx;

import android.view.View;

import com.bytedance.android.monitorV2.c.f;
import com.bytedance.android.monitorV2.c.g;
import com.bytedance.android.monitorV2.i.a_2;
import com.bytedance.android.monitorV2.lynx.b.b_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class c_2 {
    public static final c_2 o = new c_2();

    private final Map<View, Map<String, String>> fields = new WeakHashMap<>();

    private c_2() {
    }

    public c_2 a() {
        return this;
    }

    /** whether the view is monitored */
    public boolean d(View view) {
        return a_2.config(view) != null;
    }

    public synchronized void a(View view, String key, String value) {
        Map<String, String> map = fields.get(view);
        if (map == null) {
            map = new HashMap<>();
            fields.put(view, map);
        }
        map.put(key, value);
    }

    public synchronized Map<String, String> fields(View view) {
        Map<String, String> map = fields.get(view);
        return map == null ? new HashMap<>() : new HashMap<>(map);
    }

    public void a(View view, g info) {
        upload(view, "jsb_info", info.c == 1 ? 0 : 1, json("method", info.b, "code", info.c, "msg", info.d,
                "protocol", info.e, "cost", info.f));
    }

    public void a(View view, f error) {
        upload(view, "jsb_error", 1, json("method", error.e, "code", error.c, "msg", error.d,
                "sync", error.b, "page", error.f, "protocol", error.g));
    }

    private void upload(View view, String service, int status, JSONObject category) {
        b_2 config = a_2.config(view);
        if (config != null && config.uploader != null) {
            config.uploader.upload(service, status, category, new JSONObject(fields(view)));
        }
    }

    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
