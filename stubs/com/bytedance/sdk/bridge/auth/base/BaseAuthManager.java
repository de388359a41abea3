// Stand-in for the bridge SDK's auth manager: holds the checker that grants bridge methods.
package com.bytedance.sdk.bridge.auth.base;

public abstract class BaseAuthManager<K, C extends BaseAuthConfig> {
    protected final BaseAuthChecker<K, C> authChecker;

    protected BaseAuthManager(BaseAuthChecker<K, C> authChecker) {
        this.authChecker = authChecker;
    }

    public BaseAuthChecker<K, C> getChecker() {
        return authChecker;
    }
}
