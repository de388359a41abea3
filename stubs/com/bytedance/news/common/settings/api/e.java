// Stand-in for the remote-settings SDK's settings data: the app settings a and the user (default)
// settings b.
package com.bytedance.news.common.settings.api;

import org.json.JSONObject;

public class e {
    public final JSONObject a;
    public final JSONObject b;

    public e(JSONObject appSettings, JSONObject userSettings) {
        this.a = appSettings;
        this.b = userSettings;
    }
}
