// Stands in for the web container SDK's global config; only the debug switch is read here.
package com.bytedance.bytewebview.config;

public class ByteWebViewConfig {
    private static final ByteWebViewConfig INSTANCE = new ByteWebViewConfig();
    private boolean debug;

    public static ByteWebViewConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDebug() {
        return debug;
    }
}
