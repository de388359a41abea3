/*
 * Login listener that reports failures by code and message and ends with a success flag.
 */
package com.bytedance.account.sdk.login.callback;

public interface ResultListener extends LoginListener {
    void onError(int errorCode, String errorMsg);
    void onFinish(boolean isSuccess);
}
