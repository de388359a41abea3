package com.bytedance.sdk.account.mobile.thread.callback;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.response.VerifyCodeResponse;

// Stand-in for the passport SDK: the callback of one call.
public abstract class VerifyCodeCallback {
    public abstract void onResponse(BaseApiResponse response);
    public abstract void onError(VerifyCodeResponse response, int errorCode);
}
