// Stand-in for the bridge SDK's auth checker: whether a url is white-listed, whether an auth key
// may call a method, and a hook that asks for the auth package.
package com.bytedance.sdk.bridge.auth.base;

public abstract class BaseAuthChecker<K, C extends BaseAuthConfig> {
    public abstract boolean isWhiteListed(String url);

    public abstract boolean hasPermission(K authKey, String method);

    public abstract void requestAuth();
}
