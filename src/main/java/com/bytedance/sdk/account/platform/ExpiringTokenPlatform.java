/*
 * Reads an access token and its expire_in value from the result bundle and logs in with both
 * through loginWithAccessToken. The login and auth flows make the same call and differ only in
 * which request supplies the app id, key, extras and callback.
 */
package com.bytedance.sdk.account.platform;

import android.os.Bundle;

class ExpiringTokenPlatform extends PlatformAction {
    private String accessToken;
    private LoginRequest.Callback authCallback;
    private long expireIn;
    private AuthRequest.Callback loginCallback;

    static class Factory implements com.bytedance.sdk.account.platform.PlatformAction.Factory {
        Factory() {
        }

        @Override
        public PlatformAction create(LoginRequest loginRequest) {
            return new ExpiringTokenPlatform(loginRequest);
        }

        @Override
        public PlatformAction create(AuthRequest authRequest) {
            return new ExpiringTokenPlatform(authRequest);
        }
    }

    ExpiringTokenPlatform(LoginRequest loginRequest) {
        super(loginRequest);
    }

    ExpiringTokenPlatform(AuthRequest authRequest) {
        super(authRequest);
    }

    private void readToken(Bundle bundle) {
        this.accessToken = bundle.getString("access_token");
        // The default of 0 means a missing expire_in is sent as 0; the key differs from the
        // expires_in key that AccessTokenPlatform reads.
        this.expireIn = bundle.getLong("expire_in", 0);
    }

    @Override
    void runLogin(Bundle bundle) {
        if (this.loginRequest != null) {
            readToken(bundle);
            this.authCallback = this.loginRequest.new Callback();
            this.loginRequest.api.loginWithAccessToken(this.loginRequest.appId, this.loginRequest.appKey, this.accessToken, this.expireIn, this.loginRequest.extras, this.authCallback);
        }
    }

    @Override
    void runAuth(Bundle bundle) {
        // Does nothing if no auth request is set.
        if (this.authRequest != null) {
            readToken(bundle);
            this.loginCallback = this.authRequest.new Callback();
            this.authRequest.api.loginWithAccessToken(this.authRequest.appId, this.authRequest.appKey, this.accessToken, this.expireIn, this.authRequest.extras, this.loginCallback);
        }
    }
}
