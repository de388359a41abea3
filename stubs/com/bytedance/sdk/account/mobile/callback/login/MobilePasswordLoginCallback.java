package com.bytedance.sdk.account.mobile.callback.login;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.mobile.query.MobilePasswordLoginObj;

// Stand-in for the passport SDK: the callback of one call.
public abstract class MobilePasswordLoginCallback {
    public abstract void onResponse(BaseApiResponse response);
    public abstract void onSuccess(MobileApiResponse<MobilePasswordLoginObj> response);
    public abstract void onError(MobileApiResponse<MobilePasswordLoginObj> response, int errorCode);
}
