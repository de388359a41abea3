/*
 * Declares a receiver for a code, data and message, plus a status getter.
 */
package com.bytedance.account.sdk.login.model;

public interface StatusCallback {
    void onResult(int code, String data, String message);
    int getStatus();
}
