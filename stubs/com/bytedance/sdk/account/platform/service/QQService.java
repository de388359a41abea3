package com.bytedance.sdk.account.platform.service;

import android.app.Activity;
import com.bytedance.sdk.account.platform.PlatformAuthCallback;
import com.bytedance.sdk.account.platform.base.AuthHandler;

// Stand-in for the platform sign-in SDK: the qq app's authorization, which answers at once.
public class QQService {
    private final String appId;

    public QQService(String appId) {
        this.appId = appId;
    }

    /**
     * The answer comes at once, so the handler has no activity result to wait for.
     */
    public AuthHandler authorize(Activity activity, String scope, PlatformAuthCallback callback) {
        PlatformUsers.post(() -> callback.onSuccess(PlatformUsers.result("qzone_sns", null)));
        return (requestCode, resultCode, data) -> { };
    }
}
