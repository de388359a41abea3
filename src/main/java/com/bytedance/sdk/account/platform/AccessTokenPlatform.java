/*
 * Reads an access token, user id and expiry from the result bundle and logs in with the token and
 * expiry through the request's AccountApi. The same loginWithAccessToken call serves both the
 * login and the auth flow; which one runs depends on the request the constructor received. The
 * nested Factory builds one action per request.
 */
package com.bytedance.sdk.account.platform;

import android.os.Bundle;

class AccessTokenPlatform extends PlatformAction {
    private String accessToken;
    private LoginRequest.Callback authCallback;
    private long expiresIn;
    private AuthRequest.Callback loginCallback;
    private String userId;

    static class Factory implements com.bytedance.sdk.account.platform.PlatformAction.Factory {
        Factory() {
        }

        @Override
        public PlatformAction create(LoginRequest loginRequest) {
            return new AccessTokenPlatform(loginRequest);
        }

        @Override
        public PlatformAction create(AuthRequest authRequest) {
            return new AccessTokenPlatform(authRequest);
        }
    }

    AccessTokenPlatform(LoginRequest loginRequest) {
        super(loginRequest);
    }

    AccessTokenPlatform(AuthRequest authRequest) {
        super(authRequest);
    }

    private void readToken(Bundle bundle) {
        this.accessToken = bundle.getString("access_token");
        this.userId = bundle.getString("user_id");
        // getLong without a default returns 0 when expires_in is absent, so a missing expiry is
        // sent as 0.
        this.expiresIn = bundle.getLong("expires_in");
    }

    @Override
    void runLogin(Bundle bundle) {
        // Skips silently when no login request is set; readToken runs first so the fields are
        // filled before the call.
        if (this.loginRequest != null) {
            readToken(bundle);
            this.authCallback = this.loginRequest.new Callback();
            this.loginRequest.api.loginWithAccessToken(this.loginRequest.appId, this.loginRequest.appKey, this.accessToken, this.expiresIn, this.loginRequest.extras, this.authCallback);
        }
    }

    @Override
    void runAuth(Bundle bundle) {
        // Mirrors runLogin, but takes app id, key, extras and callback from the AuthRequest.
        if (this.authRequest != null) {
            readToken(bundle);
            this.loginCallback = this.authRequest.new Callback();
            this.authRequest.api.loginWithAccessToken(this.authRequest.appId, this.authRequest.appKey, this.accessToken, this.expiresIn, this.authRequest.extras, this.loginCallback);
        }
    }
}
