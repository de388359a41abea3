/*
 * Bridges the carrier SDK's AccountCallback to the account service's one-click login. onSuccess
 * records the bundle's token and net_type, then calls carrierOneLogin with them and a null third
 * argument; the reply chooses onTokenSuccess or onTokenError. onError reports the carrier's error
 * without calling the service. Subclasses implement only the two outcome methods.
 */
package com.bytedance.sdk.account.platform;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.account.api.mobile.MobileTokenResponse;
import com.bytedance.sdk.account.impl.AccountApiProvider;
import com.bytedance.sdk.account.platform.base.AccountCallback;
import com.bytedance.sdk.account.platform.base.AccountError;
import com.bytedance.sdk.account.platform.callback.AuthErrorInfo;
import com.bytedance.sdk.account.platform.callback.OneLoginErrorInfo;

/**
 * Takes the carrier's token for the SIM's number and logs in with it. A carrier failure comes back
 * with from 2, a service failure with from 4.
 */
public abstract class OneLoginAuthCallback implements AccountCallback {

    protected final Context context;
    protected final boolean useSandbox;
    public String platformAppId;
    public String authCode;
    public String carrierName;

    public OneLoginAuthCallback(Context context, boolean useSandbox) {
        this.context = context;
        this.useSandbox = useSandbox;
    }

    @Override
    public void onSuccess(Bundle result) {
        // authCode and carrierName stay on the callback for later reads; a missing key leaves
        // null, which is sent as is.
        authCode = result.getString("token");
        carrierName = result.getString("net_type");
        AccountApiProvider.getInstance().carrierOneLogin(authCode, carrierName, null, response -> {
            if (response.success) {
                onTokenSuccess(response);
            } else {
                // Service failure: the code text is the numeric error as a string, also kept as
                // errorCode, with the raw JSON.
                OneLoginErrorInfo error = new OneLoginErrorInfo(4, String.valueOf(response.error), response.errorMsg);
                error.errorCode = response.error;
                error.errorMessage = response.errorMsg;
                error.rawData = response.rawJson;
                onTokenError(error);
            }
        });
    }

    @Override
    public void onError(AccountError error) {
        // A carrier failure carries the carrier's code and message in both the main and the
        // platform fields.
        OneLoginErrorInfo info = new OneLoginErrorInfo(2, error.errorCode, error.errorMsg);
        info.platformCode = error.errorCode;
        info.platformMessage = error.errorMsg;
        onTokenError(info);
    }

    public abstract void onTokenSuccess(MobileTokenResponse response);

    public abstract void onTokenError(AuthErrorInfo error);
}
