package com.bytedance.sdk.account.api.callback;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.response.TrustDeviceLoginResponse;

// Stand-in for the passport SDK: the callback of one call.
public abstract class TrustDeviceLoginCallback {
    public abstract void onResponse(BaseApiResponse response);
    public abstract void onError(TrustDeviceLoginResponse response, int errorCode);
}
