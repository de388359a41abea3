package com.bytedance.sdk.bridge.js.auth;

import com.bytedance.sdk.bridge.auth.BaseAuthHolder;

/**
 * Lazily created singleton of BaseAuthHolder<String>; it adds no state or behaviour of its own.
 */
public class AuthSingleton extends BaseAuthHolder<String> {


    private static class SingletonHolder {
        public static AuthSingleton instance = new AuthSingleton();
    }

    public static AuthSingleton getInstance() {
        return SingletonHolder.instance;
    }

}
