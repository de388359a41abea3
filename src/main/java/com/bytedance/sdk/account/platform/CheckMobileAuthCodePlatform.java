/*
 * Exchanges an authorization code, choosing between a plain call and a check-mobile variant based
 * on the request's checkMobile flag. The constructors copy the flags from the request when the
 * action is built, so later changes to the request are not seen. Only the LoginRequest constructor
 * copies the phone, email and mobile-check flags; for an auth request they stay false.
 */
package com.bytedance.sdk.account.platform;

import android.os.Bundle;

import java.util.HashMap;

public class CheckMobileAuthCodePlatform extends PlatformAction {
    private String authCode;
    private LoginRequest.Callback authCallback;
    private boolean checkMobile;
    private AuthRequest.Callback loginCallback;
    private boolean needEmail;
    private boolean needMobileCheck;
    private boolean needPhone;

    CheckMobileAuthCodePlatform(AuthRequest authRequest) {
        super(authRequest);
        this.checkMobile = authRequest.checkMobile;
    }

    CheckMobileAuthCodePlatform(LoginRequest loginRequest) {
        super(loginRequest);
        this.checkMobile = loginRequest.checkMobile;
        this.needPhone = loginRequest.needPhone;
        this.needMobileCheck = loginRequest.needMobileCheck;
        this.needEmail = loginRequest.needEmail;
    }

    private void readAuthCode(Bundle bundle) {
        this.authCode = bundle.getString("auth_code");
    }

    @Override
    void runLogin(Bundle bundle) {
        if (this.loginRequest != null) {
            readAuthCode(bundle);
            this.authCallback = this.loginRequest.new Callback();
            // With checkMobile set, the check-mobile endpoint is used and the early return skips
            // the plain auth-code call.
            if (this.checkMobile) {
                if (this.needMobileCheck) {
                    // Extras may be null, so a map is created on the request itself; the
                    // check_mobile entry therefore stays in the request's extras after this call.
                    if (this.loginRequest.extras == null) {
                        this.loginRequest.extras = new HashMap();
                    }
                    this.loginRequest.extras.put("check_mobile", "1");
                }
                this.loginRequest.api.loginWithAuthCodeCheckMobile(this.loginRequest.appId, this.loginRequest.appKey, this.authCode, null, this.needPhone, this.needEmail, this.loginRequest.extras, this.authCallback);
                return;
            }
            this.loginRequest.api.loginWithAuthCode(this.loginRequest.appId, this.loginRequest.appKey, this.authCode, 0L, this.loginRequest.extras, this.authCallback);
        }
    }

    @Override
    void runAuth(Bundle bundle) {
        if (this.authRequest != null) {
            readAuthCode(bundle);
            this.loginCallback = this.authRequest.new Callback();
            // The auth path uses the check-mobile variant only when checkMobile is set; otherwise
            // it falls back to the plain auth-code login call.
            if (this.checkMobile) {
                // Every optional argument is passed as null or 0, and the needPhone and needEmail
                // flags are not forwarded on this path.
                this.authRequest.api.authWithAuthCodeCheckMobile(this.authRequest.appId, this.authRequest.appKey, this.authCode, null, null, null, null, 0L, null, null, this.authRequest.extras, this.loginCallback);
                return;
            }
            this.authRequest.api.loginWithAuthCode(this.authRequest.appId, this.authRequest.appKey, this.authCode, 0L, this.authRequest.extras, this.loginCallback);
        }
    }

    public static class Factory implements com.bytedance.sdk.account.platform.PlatformAction.Factory {
        @Override
        public PlatformAction create(LoginRequest loginRequest) {
            return new CheckMobileAuthCodePlatform(loginRequest);
        }

        @Override
        public PlatformAction create(AuthRequest authRequest) {
            return new CheckMobileAuthCodePlatform(authRequest);
        }
    }
}
