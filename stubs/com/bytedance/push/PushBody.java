// Stand-in for the push SDK's message body, read from the message JSON: id, title, text, open url
// p, pass-through flag y (1 = hand to the app first), extra k and its text h; a() the raw JSON.
package com.bytedance.push;

import org.json.JSONObject;

public class PushBody {
    private final String raw;
    public final long id;
    public final String title;
    public final String text;
    public final String p;
    public final int y;
    public final JSONObject k;
    public final String h;

    public PushBody(JSONObject json) {
        raw = json.toString();
        id = json.optLong("id");
        title = json.optString("title");
        text = json.optString("text");
        p = json.has("open_url") ? json.optString("open_url") : null;
        y = json.optInt("pass_through", 0);
        k = json.optJSONObject("extra");
        h = k == null ? null : k.toString();
    }

    public String a() {
        return raw;
    }
}
