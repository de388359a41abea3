// Stand-in for the push SDK's stats sender, which the app implements.
package com.bytedance.push.h;

import org.json.JSONObject;

public interface a_2 {
    void a(String event, JSONObject category, JSONObject metric, JSONObject extra);
}
