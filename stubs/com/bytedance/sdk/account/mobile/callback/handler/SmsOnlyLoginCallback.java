package com.bytedance.sdk.account.mobile.callback.handler;

import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.mobile.result.SmsOnlyLoginResult;

// Stand-in for the passport SDK: the callback of one call.
public abstract class SmsOnlyLoginCallback {
    public abstract void onSuccess(MobileApiResponse<SmsOnlyLoginResult> response);
    public abstract void onError(MobileApiResponse<SmsOnlyLoginResult> response, int errorCode);
}
