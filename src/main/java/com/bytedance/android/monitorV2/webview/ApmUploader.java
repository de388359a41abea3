/*
 * Adapts the UploadCallback contract to ApmMonitor and logs each forwarded service type. Failures
 * go to ExceptionHandler instead of propagating.
 */
package com.bytedance.android.monitorV2.webview;

import com.bytedance.android.monitorV2.exception.ExceptionHandler;
import com.bytedance.android.monitorV2.log.MonitorLog;
import com.bytedance.apm.ApmMonitor;

import org.json.JSONObject;

public class ApmUploader implements UploadCallback {

    @Override
    public void upload(String serviceType, int state, JSONObject logs, JSONObject extra) {
        try {
            // Only serviceType and extra are forwarded; state and logs are dropped, with null in
            // their places.
            ApmMonitor.monitorEvent(serviceType, null, null, extra);
            MonitorLog.i("WebViewMonitorDefault", "apm upload: " + serviceType);
        } catch (Throwable e) {
            ExceptionHandler.handle(e);
        }
    }
}
