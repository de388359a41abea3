// Stand-in for the event SDK's monitor report: the event name a and its data b.
package com.bytedance.b.a;

import org.json.JSONObject;

public class c_2 {
    public final String a;
    public final JSONObject b;

    public c_2(String event, JSONObject data) {
        this.a = event;
        this.b = data;
    }
}
