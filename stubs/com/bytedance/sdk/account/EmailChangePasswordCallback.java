package com.bytedance.sdk.account;

import com.bytedance.sdk.account.api.response.BaseApiResponse;

// Stand-in for the passport SDK: the callback of one call.
public abstract class EmailChangePasswordCallback {
    public abstract void onResponse(BaseApiResponse response);
    public abstract void onError(BaseApiResponse response, int errorCode);
}
