/*
 * Base callbacks for start, success and cancel, which the flow, result and session listeners all
 * extend.
 */
package com.bytedance.account.sdk.login.callback;

public interface LoginListener {

    void onStart();
    void onSuccess();
    void onCancel();
}
