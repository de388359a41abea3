/*
 * Lazily created singleton auth manager. It uses the checker in AuthCheckerHolder if one is set
 * when getInstance first runs, and otherwise a default AuthChecker. A checker registered after
 * that is not picked up.
 */
package com.bytedance.sdk.bridge.js.auth;

import com.bytedance.sdk.bridge.auth.base.BaseAuthChecker;
import com.bytedance.sdk.bridge.auth.base.BaseAuthManager;

public class AuthManager extends BaseAuthManager<String, AuthConfig> {

    private AuthManager(BaseAuthChecker<String, AuthConfig> authChecker) {
        super(authChecker);
    }

    private static class SingletonHolder {
        public static AuthManager instance = new AuthManager(AuthCheckerHolder.INSTANCE.getChecker() == null ? new AuthChecker()
                : AuthCheckerHolder.INSTANCE.getChecker());
    }

    public static AuthManager getInstance() {
        return AuthManager.SingletonHolder.instance;
    }
}
