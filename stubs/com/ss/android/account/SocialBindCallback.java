package com.ss.android.account;

import com.bytedance.sdk.account.api.response.SocialBindResponse;

// Stand-in for the passport SDK: the callback of one call.
public abstract class SocialBindCallback {
    public abstract void onSuccess(SocialBindResponse response);
    public abstract void onError(SocialBindResponse response);
    public abstract void onBindError(SocialBindResponse response, String currentEnterType, String source, String mediaId);
}
