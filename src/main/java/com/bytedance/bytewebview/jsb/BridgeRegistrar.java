package com.bytedance.bytewebview.jsb;

import com.bytedance.sdk.bridge.js.d_2;

public class BridgeRegistrar {

    public static void register() {
        d_2.a.a(new FetchBridgeModule());
    }
}
