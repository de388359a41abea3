// Stand-in for the template kit's template data: the JSON text a page renders with (b.a parses it;
// empty text gives empty data).
package com.bytedance.g.a.e;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    public final JSONObject data;

    private a_2(JSONObject data) {
        this.data = data;
    }

    public static final class b {
        private b() {
        }

        public static a_2 a(String json) {
            try {
                return new a_2(json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json));
            } catch (JSONException e) {
                throw new IllegalArgumentException("template data is no JSON object: " + json, e);
            }
        }
    }
}
