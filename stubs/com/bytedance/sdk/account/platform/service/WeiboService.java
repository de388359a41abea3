package com.bytedance.sdk.account.platform.service;

import android.app.Activity;
import com.bytedance.sdk.account.platform.PlatformAuthCallback;
import com.bytedance.sdk.account.platform.base.AuthHandler;

// Stand-in for the platform sign-in SDK: the weibo app's authorization, which answers at once.
public class WeiboService {
    private final String appKey;

    public WeiboService(String appKey) {
        this.appKey = appKey;
    }

    /**
     * The answer comes at once, so the handler has no activity result to wait for.
     */
    public AuthHandler authorize(Activity activity, PlatformAuthCallback callback) {
        PlatformUsers.post(() -> callback.onSuccess(PlatformUsers.result("sina_weibo", null)));
        return (requestCode, resultCode, data) -> { };
    }
}
