package com.bytedance.bytewebview.jsb;

import com.bytedance.sdk.bridge.js.JsBridge;

public class BridgeRegistrar {

    public static void register() {
        JsBridge.registerModule(new FetchBridgeModule(), null);
    }
}
