package com.bytedance.sdk.account.mobile.callback.login;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.mobile.query.PasswordLoginObj;

// Stand-in for the passport SDK: the callback of one call.
public abstract class PasswordLoginCallback {
    public abstract void onResponse(BaseApiResponse response);
    public abstract void onSuccess(MobileApiResponse<PasswordLoginObj> response);
    public abstract void onError(MobileApiResponse<PasswordLoginObj> response, int errorCode);
}
