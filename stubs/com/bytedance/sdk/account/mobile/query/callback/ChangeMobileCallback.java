package com.bytedance.sdk.account.mobile.query.callback;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.model.ApiResponse;
import com.bytedance.sdk.account.mobile.model.ChangeMobileResult;

// Stand-in for the passport SDK: the callback of one call.
public abstract class ChangeMobileCallback {
    public abstract void onResponse(BaseApiResponse response);
    public abstract void onSuccess(ApiResponse<ChangeMobileResult> response);
    public abstract void onError(ApiResponse<ChangeMobileResult> response, int errorCode);
}
