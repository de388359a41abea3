// Stand-in for the bridge SDK's base of an auth bridge: keeps the loader that fetches configs.
package com.bytedance.sdk.bridge.auth.base;

public abstract class BaseAuthBridge<K, C extends BaseAuthConfig> {
    protected final BaseConfigLoader<K, C> loader;

    protected BaseAuthBridge(BaseConfigLoader<K, C> loader) {
        this.loader = loader;
    }
}
