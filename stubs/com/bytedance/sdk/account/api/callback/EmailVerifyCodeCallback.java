package com.bytedance.sdk.account.api.callback;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.result.EmailVerifyCodeResult;

// Stand-in for the passport SDK: the callback of one call.
public abstract class EmailVerifyCodeCallback {
    public abstract void onResponse(BaseApiResponse response);
    public abstract void onError(EmailVerifyCodeResult response, int errorCode);
}
