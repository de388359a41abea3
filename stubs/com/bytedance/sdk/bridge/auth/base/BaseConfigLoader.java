// Stand-in for the bridge SDK's config loader: getConfig asks the subclass for the config of a
// page, caches what comes back under the page's key and hands it to the callback. It answers
// later, so it returns null.
package com.bytedance.sdk.bridge.auth.base;

import java.util.Map;

public abstract class BaseConfigLoader<K, C extends BaseAuthConfig> {

    public C getConfig(final K key, Map<String, String> params, final ConfigCallback<K, C> callback) {
        requestConfig(params, new ConfigCallback<K, C>() {
            @Override
            public void onResult(C config) {
                if (config != null) {
                    cacheConfig(key, config);
                }
                if (callback != null) {
                    callback.onResult(config);
                }
            }
        });
        return null;
    }

    protected abstract void requestConfig(Map<String, String> params, ConfigCallback<K, C> callback);

    protected abstract void cacheConfig(K key, C config);

    public static class ConfigCallback<K, C> {
        public void onResult(C config) {
        }
    }
}
