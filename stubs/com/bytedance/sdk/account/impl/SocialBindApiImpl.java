package com.bytedance.sdk.account.impl;

import java.util.Map;
import com.bytedance.sdk.account.api.response.SocialBindResponse;
import com.ss.android.account.SocialBindCallback;

// Stand-in for the passport SDK: binds a mobile to a platform account that needs one, and logs it in.
public class SocialBindApiImpl {
    private static final SocialBindApiImpl INSTANCE = new SocialBindApiImpl();

    public static SocialBindApiImpl getInstance() {
        return INSTANCE;
    }

    public void bindMobileLogin(String platformAppId, String mobile, String code, String profileKey, Map<String, String> extra, final SocialBindCallback callback) {
        final PassportServer.Result r = PassportServer.get().bindMobileLogin(null, mobile, code, profileKey);
        PassportServer.get().post(() -> {
            SocialBindResponse response = new SocialBindResponse(r);
            if (r.success()) {
                callback.onSuccess(response);
            } else if (r.error == PassportServer.ERROR_MOBILE_BOUND) {
                callback.onBindError(response, null, null, null);
            } else {
                callback.onError(response);
            }
        });
    }
}
