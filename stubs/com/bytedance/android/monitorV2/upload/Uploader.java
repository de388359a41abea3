// Stands in for the hybrid monitor SDK's uploader type.
package com.bytedance.android.monitorV2.upload;

import org.json.JSONObject;

public interface Uploader {
    void upload(String serviceType, int state, JSONObject logs, JSONObject extra);
}
