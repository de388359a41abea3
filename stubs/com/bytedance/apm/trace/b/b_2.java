// Stand-in for the APM SDK's scene trace: a() starts it, b() ends it and reports the scene's
// duration as the service "scene_trace".
package com.bytedance.apm.trace.b;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    private final String scene;
    private long start;

    public b_2(String scene) {
        this.scene = scene;
    }

    public void a() {
        start = System.currentTimeMillis();
    }

    public void b() {
        if (start == 0) {
            return;
        }
        try {
            com.bytedance.apm.b_2.a("scene_trace", 0,
                    new JSONObject().put(scene, System.currentTimeMillis() - start), null, null);
        } catch (JSONException ignored) {
            // a scene name is a plain key
        }
        start = 0;
    }
}
