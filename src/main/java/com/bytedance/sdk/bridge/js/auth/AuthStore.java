package com.bytedance.sdk.bridge.js.auth;

import com.bytedance.sdk.bridge.auth.base.BaseConfigLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loader base whose cacheConfig writes into one static concurrent map. AuthChecker.hasPermission
 * reads the same map by auth key.
 */
public abstract class AuthStore extends BaseConfigLoader<String, AuthConfig> {
    public final static Map<String, AuthConfig> cache = new ConcurrentHashMap<>();

    @Override
    protected void cacheConfig(String authKey, AuthConfig authResponse) {
        cache.put(authKey, authResponse);
    }
}
