// Stands in for the crash SDK's report header: the device and process fields of a report.
package com.bytedance.crash.runtime.a;

import android.os.Build;
import android.os.Process;

import org.json.JSONException;
import org.json.JSONObject;

public final class a_2 {
    private a_2() {}

    public static JSONObject d() {
        JSONObject header = new JSONObject();
        try {
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("device_model", Build.MODEL);
            header.put("pid", Process.myPid());
        } catch (JSONException e) {
            // keys are never null
        }
        return header;
    }
}
