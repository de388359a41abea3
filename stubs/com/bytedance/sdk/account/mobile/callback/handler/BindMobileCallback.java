package com.bytedance.sdk.account.mobile.callback.handler;

import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.mobile.result.BindMobileResult;

// Stand-in for the passport SDK: the callback of one call.
public abstract class BindMobileCallback {
    public abstract void onSuccess(MobileApiResponse<BindMobileResult> response);
    public abstract void onError(MobileApiResponse<BindMobileResult> response, int errorCode);
}
