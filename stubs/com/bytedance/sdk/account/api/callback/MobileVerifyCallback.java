package com.bytedance.sdk.account.api.callback;

import com.bytedance.sdk.account.api.response.MobileVerifyResponse;

// Stand-in for the passport SDK: the callback of one call.
public abstract class MobileVerifyCallback {
    public abstract void onSuccess(MobileVerifyResponse response);
    public abstract void onError(MobileVerifyResponse response, int errorCode);
}
