/*
 * Callback interface; implementers receive each BridgeEvent passed to onResult.
 */
package com.bytedance.sdk.bridge.api;

import com.bytedance.sdk.bridge.model.BridgeEvent;

public interface BridgeCallback {
    void onResult(BridgeEvent event);
}
