// Stands in for the web container SDK's global config: the debug switch, and the app info a
// config built by Builder carries.
package com.bytedance.bytewebview.config;

import android.content.Context;

public class ByteWebViewConfig {
    private static final ByteWebViewConfig INSTANCE = new ByteWebViewConfig();
    private boolean debug;
    private AppInfo appInfo;

    public static ByteWebViewConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private AppInfo appInfo;

        public Builder setAppInfo(AppInfo appInfo) {
            this.appInfo = appInfo;
            return this;
        }

        public ByteWebViewConfig build(Context context) {
            ByteWebViewConfig config = new ByteWebViewConfig();
            config.appInfo = appInfo;
            return config;
        }
    }
}
