// Stand-in for the APM SDK's common params: o() the live header sent with each report, a() sets one.
package com.bytedance.apm;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    private static final JSONObject params = new JSONObject();

    public static JSONObject o() {
        return params;
    }

    public static void a(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException ignored) {
            // a null key is dropped
        }
    }
}
