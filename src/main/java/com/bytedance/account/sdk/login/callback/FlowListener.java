/*
 * Listener for flows that end with onComplete and report failures as an error code and message.
 */
package com.bytedance.account.sdk.login.callback;

public interface FlowListener extends LoginListener {
    void onError(int errorCode, String errorMsg);
    void onComplete();
}
