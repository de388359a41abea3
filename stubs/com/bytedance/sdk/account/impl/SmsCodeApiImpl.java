package com.bytedance.sdk.account.impl;

import com.bytedance.sdk.account.AccountCallback;
import com.bytedance.sdk.account.AccountResponse;
import com.bytedance.sdk.account.model.SendCodeResult;
import com.bytedance.sdk.account.request.SmsCodeRequest;

// Stand-in for the passport SDK: sends SMS codes through the passport service.
public class SmsCodeApiImpl {
    private static final SmsCodeApiImpl INSTANCE = new SmsCodeApiImpl();

    public static SmsCodeApiImpl getInstance() {
        return INSTANCE;
    }

    public void sendCode(SmsCodeRequest request, final AccountCallback<SendCodeResult> callback) {
        final PassportServer.Result r = PassportServer.get().sendCode(request.mobile, request.type);
        PassportServer.get().post(() -> {
            AccountResponse<SendCodeResult> response = new AccountResponse<>(r, new SendCodeResult(r));
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }
}
