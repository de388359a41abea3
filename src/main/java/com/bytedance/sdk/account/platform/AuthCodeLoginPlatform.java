/*
 * Exchanges an authorization code read from the result bundle through loginWithAuthCode, for
 * either a login or an auth request. Unlike the token-based actions, it sends null in place of the
 * app key and an expiry of 0.
 */
package com.bytedance.sdk.account.platform;

import android.os.Bundle;

public class AuthCodeLoginPlatform extends PlatformAction {
    private String authCode;
    private LoginRequest.Callback authCallback;
    private AuthRequest.Callback loginCallback;

    public static class Factory implements com.bytedance.sdk.account.platform.PlatformAction.Factory {
        @Override
        public PlatformAction create(LoginRequest loginRequest) {
            return new AuthCodeLoginPlatform(loginRequest);
        }

        @Override
        public PlatformAction create(AuthRequest authRequest) {
            return new AuthCodeLoginPlatform(authRequest);
        }
    }

    AuthCodeLoginPlatform(AuthRequest authRequest) {
        super(authRequest);
    }

    AuthCodeLoginPlatform(LoginRequest loginRequest) {
        super(loginRequest);
    }

    /**
     * A missing auth_code key yields null, which is still forwarded to the exchange call.
     */
    private void readAuthCode(Bundle bundle) {
        this.authCode = bundle.getString("auth_code");
    }

    @Override
    void runLogin(Bundle bundle) {
        if (this.loginRequest != null) {
            readAuthCode(bundle);
            this.authCallback = this.loginRequest.new Callback();
            this.loginRequest.api.loginWithAuthCode(this.loginRequest.appId, null, this.authCode, 0L, this.loginRequest.extras, this.authCallback);
        }
    }

    @Override
    void runAuth(Bundle bundle) {
        if (this.authRequest != null) {
            readAuthCode(bundle);
            this.loginCallback = this.authRequest.new Callback();
            // The auth flow uses the same login call as runLogin, only with the AuthRequest's app
            // id, extras and callback.
            this.authRequest.api.loginWithAuthCode(this.authRequest.appId, null, this.authCode, 0L, this.authRequest.extras, this.loginCallback);
        }
    }
}
