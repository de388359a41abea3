// Stand-in for TTNet's TNC (network config) holder: keeps the last config JSON handed to it.
package com.bytedance.frameworks.baselib.network.c;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();
    private volatile JSONObject config = new JSONObject();

    public static c_2 a() {
        return INSTANCE;
    }

    public void a(String json) throws JSONException {
        config = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
    }

    public JSONObject b() {
        return config;
    }
}
