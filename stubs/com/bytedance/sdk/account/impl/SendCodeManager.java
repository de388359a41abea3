package com.bytedance.sdk.account.impl;

import com.bytedance.sdk.account.RequestCallback;
import com.bytedance.sdk.account.RequestResponse;
import com.bytedance.sdk.account.model.SendCodeData;
import com.bytedance.sdk.account.request.SendCodeRequest;

// Stand-in for the passport SDK: sends SMS codes through the passport service.
public class SendCodeManager {
    private static final SendCodeManager INSTANCE = new SendCodeManager();

    public static SendCodeManager getInstance() {
        return INSTANCE;
    }

    public void send(SendCodeRequest request, final RequestCallback<SendCodeData> callback) {
        final PassportServer.Result r = PassportServer.get().sendCode(request.mobile, request.type);
        PassportServer.get().post(() -> {
            RequestResponse<SendCodeData> response = new RequestResponse<>(r, new SendCodeData(r));
            if (r.success()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }
}
