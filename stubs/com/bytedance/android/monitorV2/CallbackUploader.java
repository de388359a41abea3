// Stands in for the hybrid monitor SDK's uploader that hands each report to a callback.
package com.bytedance.android.monitorV2;

import com.bytedance.android.monitorV2.upload.Uploader;
import com.bytedance.android.monitorV2.webview.UploadCallback;

import org.json.JSONObject;

public class CallbackUploader implements Uploader {
    private final UploadCallback callback;

    public CallbackUploader(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void upload(String serviceType, int state, JSONObject logs, JSONObject extra) {
        if (callback != null) {
            callback.upload(serviceType, state, logs, extra);
        }
    }
}
