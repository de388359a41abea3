// Stand-in for the bridge SDK's JS settings: whether the JS bridge serves pages (on unless the app
// turns it off) and the checks every call passes before the method runs.
package com.bytedance.sdk.bridge.js.settings;

import com.bytedance.sdk.bridge.BridgeAuthenticator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JsBridgeSettings {
    private static volatile boolean enabled = true;
    private static final List<BridgeAuthenticator<String>> interceptors = new CopyOnWriteArrayList<>();

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static List<BridgeAuthenticator<String>> getInterceptors() {
        return interceptors;
    }
}
