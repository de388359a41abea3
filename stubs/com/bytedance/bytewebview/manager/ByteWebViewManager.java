// Stand-in for the web container SDK's manager: init keeps the application context and the config
// the app hands it.
package com.bytedance.bytewebview.manager;

import android.content.Context;

import com.bytedance.bytewebview.config.ByteWebViewConfig;

public final class ByteWebViewManager {
    private static final ByteWebViewManager INSTANCE = new ByteWebViewManager();

    private Context context;
    private ByteWebViewConfig config;

    public static ByteWebViewManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, ByteWebViewConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }
}
