package com.bytedance.sdk.account.service;

import com.bytedance.sdk.account.api.callback.TrustDeviceQueryCallback;
import com.bytedance.sdk.account.api.response.TrustDeviceQueryResponse;
import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK: asks whether this device may log in without a code.
public class TrustDeviceService {
    private static final TrustDeviceService INSTANCE = new TrustDeviceService();

    public static TrustDeviceService getInstance() {
        return INSTANCE;
    }

    /**
     * The ticket of the account that logged in on this device last, if any.
     */
    public void checkTrustDevice(final TrustDeviceQueryCallback callback) {
        final PassportServer.Result r = PassportServer.get().checkTrustDevice();
        PassportServer.get().post(() -> {
            TrustDeviceQueryResponse response = new TrustDeviceQueryResponse(r);
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }
}
