/*
 * Logs in with nothing but an access token taken from the result bundle, sending an expiry of 0
 * because none is read. Whichever of loginRequest or authRequest the constructor supplied supplies
 * the app id, key, extras and callback. The nested Factory lets the platform registry build the
 * action for either request type.
 */
package com.bytedance.sdk.account.platform;

import android.os.Bundle;

class AccessTokenOnlyPlatform extends PlatformAction {
    private String accessToken;
    private LoginRequest.Callback authCallback;
    private AuthRequest.Callback loginCallback;

    static class Factory implements com.bytedance.sdk.account.platform.PlatformAction.Factory {
        Factory() {
        }

        @Override
        public PlatformAction create(LoginRequest loginRequest) {
            return new AccessTokenOnlyPlatform(loginRequest);
        }

        @Override
        public PlatformAction create(AuthRequest authRequest) {
            return new AccessTokenOnlyPlatform(authRequest);
        }
    }

    AccessTokenOnlyPlatform(LoginRequest loginRequest) {
        super(loginRequest);
    }

    AccessTokenOnlyPlatform(AuthRequest authRequest) {
        super(authRequest);
    }

    /**
     * A missing access_token key yields null, which is forwarded unchanged to the login call.
     */
    private void readToken(Bundle bundle) {
        this.accessToken = bundle.getString("access_token");
    }

    @Override
    void runLogin(Bundle bundle) {
        if (this.loginRequest != null) {
            readToken(bundle);
            // A new inner-class callback bound to this request is made on each run and kept in a
            // field while the call is pending.
            this.authCallback = this.loginRequest.new Callback();
            this.loginRequest.api.loginWithAccessToken(this.loginRequest.appId, this.loginRequest.appKey, this.accessToken, 0L, this.loginRequest.extras, this.authCallback);
        }
    }

    @Override
    void runAuth(Bundle bundle) {
        // Does nothing if no auth request is set; the login path has the same guard.
        if (this.authRequest != null) {
            readToken(bundle);
            this.loginCallback = this.authRequest.new Callback();
            this.authRequest.api.loginWithAccessToken(this.authRequest.appId, this.authRequest.appKey, this.accessToken, 0L, this.authRequest.extras, this.loginCallback);
        }
    }
}
