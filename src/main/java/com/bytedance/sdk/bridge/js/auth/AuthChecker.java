/*
 * Decides whether a bridge method may be called, using the AuthConfig cached in AuthStore.cache
 * under the given auth key. The whitelist hook allows no URL, and auth requests are passed on to
 * the AuthRequester singleton.
 */
package com.bytedance.sdk.bridge.js.auth;

import android.text.TextUtils;

import com.bytedance.sdk.bridge.BridgeConfig;
import com.bytedance.sdk.bridge.BridgeManager;
import com.bytedance.sdk.bridge.Logger;
import com.bytedance.sdk.bridge.auth.base.BaseAuthChecker;

import java.util.List;

public class AuthChecker extends BaseAuthChecker<String, AuthConfig> {

    private static final String tag = AuthChecker.class.getSimpleName();

    public AuthChecker() {
    }

    @Override
    public boolean isWhiteListed(String url) {
        return isUrlAllowed(url);
    }

    /**
     * The app's checker overrides this with its list of allowed hosts; this one allows no URL.
     */
    public boolean isUrlAllowed(String url) {
        return false;
    }

    @Override
    public boolean hasPermission(String authKey, String method) {
        boolean ret = false;
        // Without a cached config for authKey, the answer is always false.
        AuthConfig config = AuthStore.cache.get(authKey);
        if (config != null) {
            ret = config.calls.contains(method) || config.events.contains(method);
            BridgeConfig bridgeConfig = BridgeManager.INSTANCE.getConfig();
            // Without a BridgeConfig, or with auth disabled, only exact matches in calls or events
            // count.
            if (bridgeConfig == null || !bridgeConfig.isAuthEnabled()) {
                return ret;
            }
            // With auth enabled, a call entry such as "app.getInfo" also grants the method
            // "getInfo".
            ret = ret || matchesPackageSuffix(method, config.calls);
        }
        return ret;
    }


    @Override
    public void requestAuth() {
        AuthRequester.getInstance().requestAuth();
    }

    // 判断 calls 中是否有以 method 为最后一段的方法名
    private boolean matchesPackageSuffix(String method, List<String> calls) {
        // "app.getInfo" splits into ["app","getInfo"] and its last segment is compared. Entries
        // without a dot give one segment and are skipped, since they can only match exactly. A
        // runtime exception in the loop is logged and treated as no match.
        try {
            for (int i = 0; i < calls.size(); i++) {
                String call = calls.get(i);
                String[] segments = call.split("\\.");
                if (segments != null && segments.length > 1) {
                    String postfix = segments[segments.length - 1];
                    if (TextUtils.equals(postfix, method)) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            Logger.INSTANCE.error(tag, e.getMessage());
        }
        return false;
    }
}
