// Stands in for the APM SDK's remote app settings; -1 means no remote timeout.
package com.bytedance.apm.settings;

public class AppSettings {
    public long timeoutMillis = -1L;

    public static class Builder {
        public AppSettings build() {
            return new AppSettings();
        }
    }
}
