/*
 * Account callback with success and failure hooks for an API response, plus a bind-result hook
 * that carries three strings and a Callback2 handle, an interface with no methods.
 */
package com.bytedance.sdk.account.platform;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.platform.base.AccountCallback;

public interface AccountListener extends AccountCallback {
    void onBindResult(BaseApiResponse response, String info, String detail, String extra, Callback2 callback);

    void onFail(BaseApiResponse response);

    void onSuccess(BaseApiResponse response);

    interface Callback2 {}
}
