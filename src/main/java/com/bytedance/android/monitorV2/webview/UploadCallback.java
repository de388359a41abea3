package com.bytedance.android.monitorV2.webview;

import org.json.JSONObject;

/**
 * Takes the monitor's reports; ApmUploader hands them to APM.
 */
public interface UploadCallback {
    void upload(String serviceType, int state, JSONObject logs, JSONObject extra);
}
