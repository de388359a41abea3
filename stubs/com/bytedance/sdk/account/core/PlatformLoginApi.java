package com.bytedance.sdk.account.core;

import java.util.Map;
import com.bytedance.sdk.account.UserApiCallback;
import com.bytedance.sdk.account.api.response.UserApiResponse;
import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: logs in with a third-party platform's auth code through the passport service.
public class PlatformLoginApi {
    private static final PlatformLoginApi INSTANCE = new PlatformLoginApi();

    public static PlatformLoginApi getInstance() {
        return INSTANCE;
    }

    /**
     * Logs in the account of a platform's auth code; error 2001 with a profile key asks for a mobile.
     */
    public void loginWithAuthCode(String platformAppId, String platform, String authCode, long expiresIn, Map<String, String> extra, final UserApiCallback callback) {
        final PassportServer.Result r = PassportServer.get().platformLogin(platform, authCode);
        PassportServer.get().post(() -> {
            UserApiResponse response = new UserApiResponse(r);
            response.profileKey = r.ticket;
            if (r.success()) {
                callback.onResponseSuccess(response);
            } else {
                callback.onResponseError(response, r.error);
            }
        });
    }

    public void loginWithAuthCodeInSandbox(String platformAppId, String platform, String authCode, long expiresIn, Map<String, String> extra, UserApiCallback callback) {
        loginWithAuthCode(platformAppId, platform, authCode, expiresIn, extra, callback);
    }
}
