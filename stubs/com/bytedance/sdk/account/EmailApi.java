package com.bytedance.sdk.account;

import java.util.Map;
import com.bytedance.sdk.account.api.callback.CheckCodeCallback;
import com.bytedance.sdk.account.api.callback.EmailVerifyCodeCallback;
import com.bytedance.sdk.account.api.callback.ResetPasswordCallback;
import com.bytedance.sdk.account.api.response.EmailChangePasswordResponse;
import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.api.result.CheckCodeResult;
import com.bytedance.sdk.account.api.result.EmailVerifyCodeResult;
import com.bytedance.sdk.account.api.result.ResetPasswordResult;
import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.mobile.query.SendCodeQueryObj;
import com.bytedance.sdk.account.mobile.thread.callback.SendCodeCallback;

// Stand-in for the passport SDK's email API: codes sent by email, their check and password changes through the passport service.
public class EmailApi {
    private final PassportServer server = PassportServer.get();

    /**
     * A null email sends to the logged-in user's own.
     */
    public void sendCode(String email, String captcha, String password, int type, String unbindExist, String ticket, String extra, final SendCodeCallback callback) {
        final PassportServer.Result r = server.sendEmailCode(email, type);
        PassportServer.get().post(() -> {
            MobileApiResponse<SendCodeQueryObj> response = new MobileApiResponse<>(r, new SendCodeQueryObj(r));
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public void verifyCode(int type, String code, final EmailVerifyCodeCallback callback) {
        final PassportServer.Result r = server.verifyEmailCode(null, code);
        PassportServer.get().post(() -> {
            EmailVerifyCodeResult response = new EmailVerifyCodeResult(r);
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public void checkCode(String email, String code, int type, Object extra, Object extra2, final CheckCodeCallback callback) {
        final PassportServer.Result r = server.verifyEmailCode(email, code);
        PassportServer.get().post(() -> {
            CheckCodeResult response = new CheckCodeResult(r);
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public void changePassword(String password, String captcha, String ticket, Map<String, String> extra, final EmailChangePasswordCallback callback) {
        final PassportServer.Result r = server.changePassword(null, password, ticket);
        PassportServer.get().post(() -> {
            EmailChangePasswordResponse response = new EmailChangePasswordResponse(r);
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public void resetPassword(String password, String ticket, Map<String, String> extra, String captcha, final ResetPasswordCallback callback) {
        final PassportServer.Result r = server.changePassword(null, password, ticket);
        PassportServer.get().post(() -> {
            ResetPasswordResult response = new ResetPasswordResult(r);
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }
}
