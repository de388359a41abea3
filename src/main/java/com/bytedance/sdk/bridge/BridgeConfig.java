/*
 * Holds the settings a bridge setup is built from. A Builder collects flags, an app id, a context
 * and two host strings, and build() passes them to the private constructor, which rejects the
 * result unless both hosts are non-empty. The four flag getters turn an unset (null) flag into
 * false, so callers get a definite answer.
 */
package com.bytedance.sdk.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.bridge.api.BridgeCallback;

import java.security.InvalidParameterException;

public class BridgeConfig {
    private Boolean isInterceptEnabled;
    private Boolean isCacheEnabled;
    private Boolean isAuthEnabled;
    private Boolean isDebugEnabled;
    public String appId;
    public BridgeCallback bridgeApi;
    public Context context;
    public String authConfigHost;
    public String configHost;

    private BridgeConfig(Boolean interceptEnabled, String appId, Boolean authEnabled, Boolean debugEnabled, Boolean cacheEnabled, BridgeCallback api, String authConfigHost, String configHost, Context context) {
        this.isInterceptEnabled = interceptEnabled;
        this.appId = appId;
        this.isAuthEnabled = authEnabled;
        this.isDebugEnabled = debugEnabled;
        this.isCacheEnabled = cacheEnabled;
        this.bridgeApi = api;
        this.context = context;
        this.authConfigHost = authConfigHost;
        this.configHost = configHost;
        // TextUtils.isEmpty treats both null and "" as empty, so a Builder that never called
        // setAuthConfigHost or setConfigHost fails here. The message asks for both hosts to be set
        // by hand.
        if (TextUtils.isEmpty(authConfigHost) || TextUtils.isEmpty(configHost)) {
            throw new InvalidParameterException("海外版本请手动setAuthConfigHost & setConfigHost");
        }
    }

    public Boolean isInterceptEnabled() {
        // Unboxing a null Boolean would throw, so null is mapped to false. The other three flag
        // getters follow the same pattern.
        return isInterceptEnabled == null ? false : isInterceptEnabled;
    }

    /**
     * 是否拥有权限控制
     */
    public Boolean isAuthEnabled() {
        return isAuthEnabled == null ? false : isAuthEnabled;
    }

    public Boolean isDebugEnabled() {
        return isDebugEnabled == null ? false : isDebugEnabled;
    }

    public Boolean isCacheEnabled() {
        return isCacheEnabled == null ? false : isCacheEnabled;
    }

    /**
     * Every setter returns this so calls can be chained. Fields left unset stay null and reach the
     * constructor as null.
     */
    public static class Builder {
        private Boolean isInterceptEnabled;
        private String  appId;
        /**
         * Starts as true, so auth is on unless setAuthEnabled is called with false or null. A null
         * value reads as false through isAuthEnabled.
         */
        private Boolean isAuthEnabled = true;
        private Boolean isDebugEnabled;
        private Boolean isCacheEnabled;
        private BridgeCallback bridgeApi;
        private Context context;
        private String authConfigHost;
        private String configHost;

        @Deprecated
        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 是否在框架层拦截
         */
        public Builder setInterceptEnabled(Boolean enabled) {
            isInterceptEnabled = enabled;
            return this;
        }

        public Builder setAuthEnabled(Boolean enabled) {
            isAuthEnabled = enabled;
            return this;
        }

        public Builder setDebugEnabled(Boolean enabled) {
            isDebugEnabled = enabled;
            return this;
        }

        public Builder setCacheEnabled(Boolean enabled) {
            isCacheEnabled = enabled;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAuthConfigHost(String authConfigHost) {
            this.authConfigHost = authConfigHost;
            return this;
        }

        public Builder setConfigHost(String configHost) {
            this.configHost = configHost;
            return this;
        }

        /**
         * Throws InvalidParameterException when authConfigHost or configHost is null or empty, so
         * set both before calling this.
         */
        public BridgeConfig build() {
            return new BridgeConfig(
                    isInterceptEnabled,
                    appId,
                    isAuthEnabled,
                    isDebugEnabled,
                    isCacheEnabled,
                    bridgeApi,
                    authConfigHost,
                    configHost,
                    context
            );
        }
    }
}
