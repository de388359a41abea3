package com.bytedance.sdk.bridge.api;

import com.bytedance.sdk.bridge.BridgeConfig;
import com.bytedance.sdk.bridge.BridgeOptions;

/**
 * What the app supplies to the bridge through ServiceManager: its configs, its one-time setup and
 * where bridge errors go.
 */
public interface BridgeService {
    BridgeConfig initBridgeConfig();

    BridgeOptions initBridgeLazyConfig();

    void initBridgeSDK();

    void reportErrorInfo(String tag, String msg);
}
