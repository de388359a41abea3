/*
 * Adapts a platform SDK's AccountCallback to a passport login, and both paths end in one of the
 * abstract UserApiResponse methods. onSuccess sends the bundle's auth_code with clientKey and
 * platform through PlatformLoginApi, whose reply is cast to UserApiResponse. onError needs no
 * network and builds the failed response locally.
 */
package com.bytedance.sdk.account.platform;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.account.UserApiCallback;
import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.api.response.UserApiResponse;
import com.bytedance.sdk.account.core.PlatformLoginApi;
import com.bytedance.sdk.account.platform.base.AccountCallback;
import com.bytedance.sdk.account.platform.base.AccountError;

/**
 * Takes a platform app's authorization and turns its auth code into a login with the passport
 * service, reporting the login's response.
 */
public abstract class PlatformAuthCallback implements AccountCallback {

    protected final Context context;
    protected final String clientKey;
    protected final String platform;

    public PlatformAuthCallback(Context context, String clientKey, String platform) {
        this.context = context;
        this.clientKey = clientKey;
        this.platform = platform;
    }

    @Override
    public void onSuccess(Bundle result) {
        String authCode = result.getString("auth_code");
        // Only the response reaches onFailure; the separate errorCode argument of onResponseError
        // is not passed on.
        PlatformLoginApi.getInstance().loginWithAuthCode(clientKey, platform, authCode, 0L, null, new UserApiCallback() {
            @Override
            public void onResponseSuccess(BaseApiResponse response) {
                onSuccess((UserApiResponse) response);
            }

            @Override
            public void onResponseError(BaseApiResponse response, int errorCode) {
                onFailure((UserApiResponse) response);
            }
        });
    }

    /**
     * A cancelled authorization is error -1001, any other platform error -1004; the platform's
     * own code and message go in the detail fields.
     */
    @Override
    public void onError(AccountError error) {
        // A null error still fails, as -1004 with the detail fields left unset.
        boolean cancelled = error != null && "-2".equals(error.errorCode);
        UserApiResponse response = new UserApiResponse(false, cancelled ? -1001 : -1004);
        if (error != null) {
            try {
                // For example, code "-2" gives -1001 with detailError -2, and code "abc" gives
                // -1004 with detailError -1.
                response.detailError = Integer.parseInt(error.errorCode);
            } catch (NumberFormatException e) {
                response.detailError = -1;
            }
            response.detailErrorMsg = error.errorMsg;
            // errorMsg and detailErrorMsg both get the platform's message.
            response.errorMsg = error.errorMsg;
        }
        onFailure(response);
    }

    public abstract void onSuccess(UserApiResponse response);

    public abstract void onFailure(UserApiResponse response);
}
