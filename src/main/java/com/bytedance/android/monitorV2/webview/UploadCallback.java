package com.bytedance.android.monitorV2.webview;

import org.json.JSONObject;

/**
 * Receives a monitor report: the service, its state, and the log and extra parts.
 */
public interface UploadCallback {
    void upload(String serviceType, int state, JSONObject logs, JSONObject extra);
}
