package com.bytedance.sdk.account.mobile.thread.callback;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.mobile.query.SendCodeQueryObj;

// Stand-in for the passport SDK: the callback of one call.
public abstract class SendCodeCallback {
    public abstract void onResponse(BaseApiResponse response);
    public abstract void onSuccess(MobileApiResponse<SendCodeQueryObj> response);
    public abstract void onError(MobileApiResponse<SendCodeQueryObj> response, int errorCode);
}
