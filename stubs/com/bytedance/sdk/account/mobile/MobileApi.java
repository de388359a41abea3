package com.bytedance.sdk.account.mobile;

import com.bytedance.sdk.account.api.callback.MobileVerifyCallback;
import com.bytedance.sdk.account.api.response.MobileVerifyResponse;
import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK's change-mobile API: whether the user must verify the mobile first, through the passport service.
public class MobileApi {
    private static final PassportServer server = PassportServer.get();

    /**
     * A user with a mobile must verify it before changing it; the ticket names that check.
     */
    public static void checkNeedVerify(final MobileVerifyCallback callback) {
        final PassportServer.Result r = server.checkNeedVerify();
        PassportServer.get().post(() -> {
            MobileVerifyResponse response = new MobileVerifyResponse(r);
            response.needVerify = r.needVerify;
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public static void checkNeedVerifyByMobile(String mobile, final MobileVerifyCallback callback) {
        final PassportServer.Result r = server.checkNeedVerify();
        PassportServer.get().post(() -> {
            MobileVerifyResponse response = new MobileVerifyResponse(r);
            response.needVerify = r.needVerify;
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }
}
