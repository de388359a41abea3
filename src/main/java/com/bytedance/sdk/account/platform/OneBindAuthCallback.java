/*
 * Bridges the carrier SDK's AccountCallback to the account service. onSuccess stores the bundle's
 * token and net_type in authCode and carrierName, then asks AccountApiProvider to bind with them;
 * the reply picks onTokenSuccess or onTokenError. onError skips the service and reports the
 * carrier's own error. Subclasses supply just the two outcome methods.
 */
package com.bytedance.sdk.account.platform;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.impl.AccountApiProvider;
import com.bytedance.sdk.account.mobile.result.BindMobileResult;
import com.bytedance.sdk.account.platform.base.AccountCallback;
import com.bytedance.sdk.account.platform.base.AccountError;
import com.bytedance.sdk.account.platform.callback.AuthErrorInfo;
import com.bytedance.sdk.account.platform.callback.OneLoginErrorInfo;

/**
 * Takes the carrier's token for the SIM's number and binds that number to the logged-in user. A
 * carrier failure comes back with from 2, a service failure with from 4.
 */
public abstract class OneBindAuthCallback implements AccountCallback {

    protected final Context context;
    public String platformAppId;
    public String authCode;
    public String carrierName;

    public OneBindAuthCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(Bundle result) {
        // Bundle.getString gives null for a missing key, and that null is passed on to the bind as
        // is.
        authCode = result.getString("token");
        carrierName = result.getString("net_type");
        AccountApiProvider.getInstance().carrierOneBind(authCode, carrierName, response -> {
            if (response.success) {
                onTokenSuccess(response);
            } else {
                // Service failure: the numeric error is kept both as text in the code and as
                // errorCode, along with the raw JSON.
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
        // Carrier failure: platformCode and platformMessage repeat the carrier's code and message,
        // since no service response exists.
        OneLoginErrorInfo info = new OneLoginErrorInfo(2, error.errorCode, error.errorMsg);
        info.platformCode = error.errorCode;
        info.platformMessage = error.errorMsg;
        onTokenError(info);
    }

    public abstract void onTokenSuccess(MobileApiResponse<BindMobileResult> response);

    public abstract void onTokenError(AuthErrorInfo error);
}
