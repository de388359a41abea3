package com.bytedance.sdk.account.api;

import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.mobile.callback.handler.BindMobileCallback;
import com.bytedance.sdk.account.mobile.callback.handler.SmsLoginCallback;
import com.bytedance.sdk.account.mobile.callback.handler.SmsOnlyLoginCallback;
import com.bytedance.sdk.account.mobile.result.BindMobileResult;
import com.bytedance.sdk.account.mobile.result.SmsLoginResult;
import com.bytedance.sdk.account.mobile.result.SmsOnlyLoginResult;

// Stand-in for the passport SDK: SMS login and mobile binding through the passport service.
public class MobileApi {
    public void smsLogin(String mobile, String code, String captcha, final SmsLoginCallback callback) {
        final PassportServer.Result r = PassportServer.get().smsLogin(mobile, code);
        PassportServer.get().post(() -> {
            MobileApiResponse<SmsLoginResult> response = new MobileApiResponse<>(r, new SmsLoginResult(r));
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public void smsLogin(String mobile, String code, String captcha, final SmsOnlyLoginCallback callback) {
        final PassportServer.Result r = PassportServer.get().smsLogin(mobile, code);
        PassportServer.get().post(() -> {
            MobileApiResponse<SmsOnlyLoginResult> response = new MobileApiResponse<>(r, new SmsOnlyLoginResult(r));
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public void bindMobile(String mobile, String code, String captcha, int unbindExist, final BindMobileCallback callback) {
        final PassportServer.Result r = PassportServer.get().bindMobile(mobile, code);
        PassportServer.get().post(() -> {
            MobileApiResponse<BindMobileResult> response = new MobileApiResponse<>(r, new BindMobileResult(r));
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }
}
