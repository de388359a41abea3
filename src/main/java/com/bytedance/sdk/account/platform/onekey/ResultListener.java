package com.bytedance.sdk.account.platform.onekey;

import org.json.JSONObject;

/**
 * Receives the one-click events, each with its result as JSON.
 */
public interface ResultListener {
    void onEvent(String event, JSONObject result);
}
