package com.bytedance.bytewebview.jsb;

import com.bytedance.sdk.bridge.js.JsBridge;

public class BridgeRegistrar {
    private static boolean registered;

    // Registers the kit's bridge modules for every WebView, once.
    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        JsBridge.registerModule(new FetchBridgeModule(), null);
    }
}
