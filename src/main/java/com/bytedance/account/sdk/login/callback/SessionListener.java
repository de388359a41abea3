/*
 * Login listener whose failures also carry a ticket, and which ends with a success flag.
 */
package com.bytedance.account.sdk.login.callback;

public interface SessionListener extends LoginListener {
    void onErrorWithTicket(String ticket, int code, String errorMsg);
    void onFinish(boolean isSuccess);
}
