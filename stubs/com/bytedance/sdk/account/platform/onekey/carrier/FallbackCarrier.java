package com.bytedance.sdk.account.platform.onekey.carrier;

import com.bytedance.sdk.account.platform.base.AccountCallback;
import com.bytedance.sdk.account.platform.callback.AuthErrorInfo;

// Stand-in for the carrier one-click SDK: the carrier for an operator none of the others serves, which fails every request.
public class FallbackCarrier extends CarrierProvider {
    public String carrierName;

    public FallbackCarrier(RuntimeEnvironment env) {
        super(env, "unknown", false);
    }

    @Override
    public void requestNumber(String expectedNumber, String networkName, int networkType, AccountCallback callback) {
        String name = carrierName;
        env.getHandler().post(() -> callback.onError(new AuthErrorInfo("-1", "unsupported carrier: " + name)));
    }

    @Override
    public void requestAuth(int networkType, AccountCallback callback) {
        requestNumber(null, null, networkType, callback);
    }
}
