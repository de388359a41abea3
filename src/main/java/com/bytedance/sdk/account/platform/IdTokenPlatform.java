/*
 * Logs in with an ID token and its expiry, which it reads from one of two bundle layouts. The
 * request's status selects the layout: 0 reads the profile keys, 1 defers to a
 * ProfileBundleService looked up at run time, and any other value reads the id_token keys. Only
 * idToken and expireTime reach loginWithIdToken, and the user id argument is passed as null.
 */
package com.bytedance.sdk.account.platform;

import android.os.Bundle;

import com.bytedance.sdk.account.platform.base.ServiceLocator;
import com.bytedance.sdk.account.platform.service.ProfileBundleService;

class IdTokenPlatform extends PlatformAction {
    private LoginRequest.Callback authCallback;
    private String displayName;
    private long expireTime;
    private String idToken;
    private AuthRequest.Callback loginCallback;
    private String userId;

    static class Factory implements com.bytedance.sdk.account.platform.PlatformAction.Factory {
        Factory() {
        }

        @Override
        public PlatformAction create(LoginRequest loginRequest) {
            return new IdTokenPlatform(loginRequest);
        }

        @Override
        public PlatformAction create(AuthRequest authRequest) {
            return new IdTokenPlatform(authRequest);
        }
    }

    IdTokenPlatform(LoginRequest loginRequest) {
        super(loginRequest);
    }

    IdTokenPlatform(AuthRequest authRequest) {
        super(authRequest);
    }

    private void readProfile(Bundle bundle) {
        // In the profile layout the token is under idToken and the expiry under expire_in, which
        // defaults to 0.
        this.userId = bundle.getString("id");
        this.idToken = bundle.getString("idToken");
        this.expireTime = bundle.getLong("expire_in", 0);
        this.displayName = bundle.getString("display_name");
    }

    private void readIdToken(Bundle bundle) {
        this.idToken = bundle.getString("id_token");
        // In the ID-token layout, getLong without a default also yields 0 when the key is missing.
        this.expireTime = bundle.getLong("access_token_expiration_time");
    }

    // Status 0 reads the profile layout, status 1 asks the registered service which layout applies.
    private void readByType(Bundle bundle, int type) {
        if (type == 0) {
            readProfile(bundle);
        } else if (type != 1) {
            readIdToken(bundle);
        } else {
            ProfileBundleService service = ServiceLocator.find(ProfileBundleService.class);
            // A missing or disabled service falls back to the id_token layout, so the profile
            // layout is used only when the service exists and is enabled.
            if (service == null || !service.isEnabled()) {
                readIdToken(bundle);
            } else {
                readProfile(bundle);
            }
        }
    }

    @Override
    void runLogin(Bundle bundle) {
        if (this.loginRequest != null) {
            readByType(bundle, this.loginRequest.status);
            this.authCallback = this.loginRequest.new Callback();
            this.loginRequest.api.loginWithIdToken(this.loginRequest.appId, this.loginRequest.appKey, null, this.idToken, this.expireTime, this.loginRequest.extras, this.authCallback);
        }
    }

    @Override
    void runAuth(Bundle bundle) {
        if (this.authRequest != null) {
            readByType(bundle, this.authRequest.status);
            this.loginCallback = this.authRequest.new Callback();
            this.authRequest.api.loginWithIdToken(this.authRequest.appId, this.authRequest.appKey, null, this.idToken, this.expireTime, this.authRequest.extras, this.loginCallback);
        }
    }
}
