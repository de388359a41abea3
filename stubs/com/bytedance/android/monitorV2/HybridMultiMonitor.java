// Stand-in for the hybrid-page monitor SDK: started with the application, it hands uncaught monitor
// errors to the exception handler and custom reports to the report monitor.
package com.bytedance.android.monitorV2;

import android.app.Application;

import com.bytedance.android.monitorV2.a.d_2;
import com.bytedance.android.monitorV2.webview.UploadCallback;

import org.json.JSONObject;

public final class HybridMultiMonitor {
    private static final HybridMultiMonitor INSTANCE = new HybridMultiMonitor();

    private Application application;
    private d_2 exceptionHandler;
    private UploadCallback customReportMonitor;
    private com.bytedance.android.monitorV2.g.a.c_2 config;

    private HybridMultiMonitor() {
    }

    public static HybridMultiMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void setConfig(com.bytedance.android.monitorV2.g.a.c_2 config) {
        this.config = config;
    }

    public Application getApplication() {
        return application;
    }

    public void setExceptionHandler(d_2 handler) {
        exceptionHandler = handler;
    }

    public void setCustomReportMonitor(UploadCallback monitor) {
        customReportMonitor = monitor;
    }

    /** A custom report: goes to the report monitor; a failure in it goes to the exception handler. */
    public void customReport(String service, int status, JSONObject category, JSONObject extra) {
        try {
            if (customReportMonitor != null) {
                customReportMonitor.upload(service, status, category, extra);
            }
        } catch (RuntimeException e) {
            if (exceptionHandler != null) {
                exceptionHandler.a(e);
            }
        }
    }
}
