/*
 * Account callback that receives an API response on success and on failure.
 */
package com.bytedance.sdk.account.platform;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.platform.base.AccountCallback;

public interface ErrorHandler extends AccountCallback {
    void onFail(BaseApiResponse response);

    void onSuccess(BaseApiResponse response);
}
