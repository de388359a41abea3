package com.bytedance.sdk.account;

import com.bytedance.sdk.account.api.response.BaseApiResponse;

// Stand-in for the passport SDK: the callback of one call.
public abstract class UserApiCallback {
    public abstract void onResponseSuccess(BaseApiResponse response);
    public abstract void onResponseError(BaseApiResponse response, int errorCode);
}
