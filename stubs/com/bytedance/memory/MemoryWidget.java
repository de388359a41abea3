// Stand-in for the APM memory widget: an APM service (main process only) that, once started,
// reports the heap use as the service "memory".
package com.bytedance.memory;

import android.content.Context;

import com.bytedance.services.apm.api.IApmService;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryWidget implements IApmService, com.bytedance.apm.a_2.Startable {
    private final com.bytedance.memory.f.a_2 config;

    public MemoryWidget(com.bytedance.memory.f.a_2 config, com.bytedance.memory.i.b_2 callback) {
        this.config = config;
    }

    @Override
    public boolean isOnlyMainProcess() {
        return true;
    }

    @Override
    public void start(Context context) {
        Runtime rt = Runtime.getRuntime();
        try {
            com.bytedance.apm.b_2.a("memory", 0, new JSONObject()
                    .put("used", rt.totalMemory() - rt.freeMemory()).put("max", rt.maxMemory())
                    .put("limit_share", config.heapShare), null, null);
        } catch (JSONException ignored) {
            // numbers only
        }
    }
}
