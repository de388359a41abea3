package com.bytedance.sdk.account.mobile.callback.handler;

import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.mobile.result.SmsLoginResult;

// Stand-in for the passport SDK: the callback of one call.
public abstract class SmsLoginCallback {
    public abstract void onSuccess(MobileApiResponse<SmsLoginResult> response);
    public abstract void onError(MobileApiResponse<SmsLoginResult> response, int errorCode);
}
