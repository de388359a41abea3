package com.bytedance.sdk.account.mobile;

import com.bytedance.sdk.account.AccountCallback;
import com.bytedance.sdk.account.AccountResponse;
import com.bytedance.sdk.account.api.callback.MobileVerifyCallback;
import com.bytedance.sdk.account.api.response.MobileVerifyResponse;
import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.model.SendCodeResponse;

// Stand-in for the passport SDK's change-mobile API, through the passport service.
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

    public static void sendChangeMobileCode(String mobile, final AccountCallback<SendCodeResponse> callback) {
        final PassportServer.Result r = server.sendCodeToOwnMobile(mobile, 20);
        PassportServer.get().post(() -> {
            AccountResponse<SendCodeResponse> response = new AccountResponse<>(r, new SendCodeResponse(r));
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }

    public static void sendCodeToNewMobile(String mobile, String ticket, boolean unbindExist, final AccountCallback<SendCodeResponse> callback) {
        final PassportServer.Result r = server.isMobileFree(mobile) ? server.sendCode(mobile, 20)
                : server.error(PassportServer.ERROR_MOBILE_BOUND, "mobile is bound to another account");
        PassportServer.get().post(() -> {
            AccountResponse<SendCodeResponse> response = new AccountResponse<>(r, new SendCodeResponse(r));
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }

    public static void sendCodeWithTicket(String mobile, String ticket, final AccountCallback<SendCodeResponse> callback) {
        sendCodeToNewMobile(mobile, ticket, false, callback);
    }
}
