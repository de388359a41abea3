package com.bytedance.sdk.account.core;

import com.bytedance.sdk.account.ApiResponse;
import com.bytedance.sdk.account.ResponseCallback;
import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.request.SendCodeRequest;
import com.bytedance.sdk.account.sms.SendCodeResponse;

// Stand-in for the passport SDK: sends SMS codes through the passport service.
public class SmsApi {
    private static final SmsApi INSTANCE = new SmsApi();

    public static SmsApi getInstance() {
        return INSTANCE;
    }

    public void sendCode(SendCodeRequest request, final ResponseCallback<SendCodeResponse> callback) {
        final PassportServer.Result r = PassportServer.get().sendCode(request.mobile, request.type);
        PassportServer.get().post(() -> {
            ApiResponse<SendCodeResponse> response = new ApiResponse<>(r, new SendCodeResponse(r));
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }
}
