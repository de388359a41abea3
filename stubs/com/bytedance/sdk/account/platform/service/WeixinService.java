package com.bytedance.sdk.account.platform.service;

import com.bytedance.sdk.account.platform.PlatformAuthCallback;

// Stand-in for the platform sign-in SDK: the weixin app's authorization, which answers at once.
public class WeixinService {
    private final String appId;

    public WeixinService(String appId) {
        this.appId = appId;
    }

    public boolean authorize(String scope, String state, PlatformAuthCallback callback) {
        PlatformUsers.post(() -> callback.onSuccess(PlatformUsers.result("weixin", state)));
        return true;
    }
}
