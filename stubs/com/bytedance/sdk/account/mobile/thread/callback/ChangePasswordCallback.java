package com.bytedance.sdk.account.mobile.thread.callback;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.mobile.query.ChangePasswordQueryObj;

// Stand-in for the passport SDK: the callback of one call.
public abstract class ChangePasswordCallback {
    public abstract void onResponse(BaseApiResponse response);
    public abstract void onSuccess(MobileApiResponse<ChangePasswordQueryObj> response);
    public abstract void onError(MobileApiResponse<ChangePasswordQueryObj> response, int errorCode);
}
