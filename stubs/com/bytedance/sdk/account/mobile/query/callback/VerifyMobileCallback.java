package com.bytedance.sdk.account.mobile.query.callback;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.model.VerifyMobileResponse;

// Stand-in for the passport SDK: the callback of one call.
public abstract class VerifyMobileCallback {
    public abstract void onResponse(BaseApiResponse response);
    public abstract void onError(VerifyMobileResponse response, int errorCode);
}
