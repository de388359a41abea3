// Stands in for the web container SDK's per-view monitor: counts the loads it is told of while
// its config is enabled.
package com.bytedance.bytewebview.monitor;

public class WebViewMonitor {
    private MonitorConfig config;
    private int loads;

    public void setConfig(MonitorConfig config) {
        this.config = config;
    }

    public void onLoadUrl(String url) {
        if (config == null || config.enabled) {
            loads++;
        }
    }

    public int getLoads() {
        return loads;
    }
}
