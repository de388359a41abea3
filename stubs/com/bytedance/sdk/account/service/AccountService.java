package com.bytedance.sdk.account.service;

import com.bytedance.sdk.account.AccountCallback;
import com.bytedance.sdk.account.AccountResponse;
import com.bytedance.sdk.account.api.callback.BindMobileCallback;
import com.bytedance.sdk.account.api.callback.CheckMobileCallback;
import com.bytedance.sdk.account.api.model.ApiResponse;
import com.bytedance.sdk.account.api.model.VerifyMobileResponse;
import com.bytedance.sdk.account.api.response.BindMobileResponse;
import com.bytedance.sdk.account.api.response.CheckMobileResponse;
import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.mobile.model.ChangeMobileResult;
import com.bytedance.sdk.account.mobile.query.callback.ChangeMobileCallback;
import com.bytedance.sdk.account.mobile.query.callback.VerifyMobileCallback;
import com.bytedance.sdk.account.model.MobileCodeResult;

// Stand-in for the passport SDK's account service: mobile codes, verification and the mobile change, through the passport service.
public class AccountService {
    private static final PassportServer server = PassportServer.get();

    public static void sendCode(String mobile, final AccountCallback<MobileCodeResult> callback) {
        final PassportServer.Result r = server.sendCodeToOwnMobile(mobile, 20);
        PassportServer.get().post(() -> {
            AccountResponse<MobileCodeResult> response = new AccountResponse<>(r, new MobileCodeResult(r));
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }

    public static void sendCodeWithTicket(String mobile, String ticket, boolean unbindExist, final AccountCallback<MobileCodeResult> callback) {
        final PassportServer.Result r = server.isMobileFree(mobile) ? server.sendCode(mobile, 20)
                : server.error(PassportServer.ERROR_MOBILE_BOUND, "mobile is bound to another account");
        PassportServer.get().post(() -> {
            AccountResponse<MobileCodeResult> response = new AccountResponse<>(r, new MobileCodeResult(r));
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }

    public static void sendBindCode(String mobile, String ticket, final AccountCallback<MobileCodeResult> callback) {
        sendCodeWithTicket(mobile, ticket, false, callback);
    }

    /**
     * Checks the code sent to the user's own mobile and gives the ticket that allows the change.
     */
    public static void verifyMobileCode(String code, boolean needTicket, final VerifyMobileCallback callback) {
        final PassportServer.Result r = server.verifyCode(null, code);
        PassportServer.get().post(() -> {
            VerifyMobileResponse response = new VerifyMobileResponse(r);
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public static void changeMobile(String mobile, String code, String ticket, final ChangeMobileCallback callback) {
        final PassportServer.Result r = server.changeMobile(mobile, code, ticket);
        PassportServer.get().post(() -> {
            ApiResponse<ChangeMobileResult> response = new ApiResponse<>(r, new ChangeMobileResult(r));
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public static void bindMobile(String mobile, String code, final BindMobileCallback callback) {
        final PassportServer.Result r = server.bindMobile(mobile, code);
        PassportServer.get().post(() -> {
            BindMobileResponse response = new BindMobileResponse(r);
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public static void checkMobileUsable(String mobile, final CheckMobileCallback callback) {
        final boolean free = server.isMobileFree(mobile);
        final PassportServer.Result r = server.error(0, null);
        PassportServer.get().post(() -> {
            CheckMobileResponse response = new CheckMobileResponse(r);
            response.checked = true;
            response.available = free;
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }
}
