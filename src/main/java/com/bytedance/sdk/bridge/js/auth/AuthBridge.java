/*
 * Serves the "config" and "app.config" JS bridge calls, which tell a page which bridge calls, info
 * and events it may use. performAuth reads the client id, checks the page URL against the
 * registered checker's whitelist and JsBridgeUtils.needAuthCheck, then asks the inherited loader
 * for an AuthConfig keyed by the page host and client id. A config returned at once is written
 * into the result and sent by config(). When none comes back, config() sends nothing and
 * BridgeResultCallback replies if the loader later invokes it.
 */
package com.bytedance.sdk.bridge.js.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.bridge.annotation.BridgeContext;
import com.bytedance.sdk.bridge.annotation.BridgeMethod;
import com.bytedance.sdk.bridge.annotation.BridgeParam;
import com.bytedance.sdk.bridge.auth.base.BaseAuthBridge;
import com.bytedance.sdk.bridge.auth.base.BaseAuthChecker;
import com.bytedance.sdk.bridge.auth.base.BaseConfigLoader;
import com.bytedance.sdk.bridge.js.spec.JsBridgeContext;
import com.bytedance.sdk.bridge.js.util.JsBridgeUtils;
import com.bytedance.sdk.bridge.model.BridgeHost;
import com.bytedance.sdk.bridge.model.BridgeResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthBridge extends BaseAuthBridge<String, AuthConfig> {

    public AuthBridge() {
        super(new ConfigLoader());
    }

    @BridgeMethod(
            value = "config",
            privilege = "public"
    )
    public void config(@BridgeContext BridgeHost host,
                       @BridgeParam(value = "__all_params__") JSONObject params) {
        JSONObject result = new JSONObject();
        // Only JsBridgeContext hosts are served; for any other host, or null, no result is sent at
        // all.
        if (host != null && host instanceof JsBridgeContext) {
            try {
                // A false return means the reply is left to BridgeResultCallback, so nothing is
                // sent here.
                if (performAuth((JsBridgeContext) host, params, result)) {
                    host.sendResult(BridgeResult.Companion.createSuccessResult(result, "success"));
                }
            } catch (Exception e) {
                // Any exception, including a JSONException from result.put, sends an error
                // carrying whatever keys result already holds.
                host.sendResult(BridgeResult.Companion.createErrorResult("error", result));
            }
        }
    }

    @BridgeMethod(
            value = "app.config",
            privilege = "public"
    )
    public void appConfig(@BridgeContext BridgeHost host,
                          @BridgeParam(value = "__all_params__") JSONObject params) {
        config(host, params);
    }


    /**
     * 鉴权
     */
    private boolean performAuth(JsBridgeContext host, JSONObject params,
                                final JSONObject result) throws Exception {
        String clientId = null;
        // client_id wins when present, even if empty; clientID is read only when client_id is
        // absent. For example {"client_id":"","clientID":"x"} yields "" and so code 0. A null
        // params leaves clientId null, which the next check also answers with code 0.
        if (params != null) {
            if (params.has("client_id")) {
                clientId = params.optString("client_id");
            } else {
                clientId = params.optString("clientID");
            }
        }
        // Returning true with code 0 makes config() send a success at once instead of waiting for
        // a loader.
        if (TextUtils.isEmpty(clientId)) {
            result.put("code", 0);
            return true;
        }
        String url = host.getUrl();
        if (TextUtils.isEmpty(url)) {
            result.put("code", 0);
            return true;
        }
        String domain = null;
        try {
            // getHost may return null, and that null is passed on unchanged as partner_domain.
            domain = Uri.parse(url).getHost();
        } catch (Exception e) {
            result.put("code", 0);
            return true;
        }

        //白名单，直接放过
        BaseAuthChecker<String, AuthConfig> authChecker = AuthCheckerHolder.INSTANCE.getChecker();
        // A whitelisted URL gets code 1 with no call, info or event lists and never reaches the
        // loader.
        if (authChecker != null && authChecker.isWhiteListed(url)) {
            result.put("code", 1);
            return true;
        }

        //当前url默认不可信,走通用版鉴权
        if (!JsBridgeUtils.needAuthCheck(url) || loader == null) {
            result.put("code", 0);
            return true;
        }

        //通用版鉴权开始
        Map<String, String> configParams = new HashMap<>(2);
        configParams.put("partner_domain", domain);
        configParams.put("client_id", clientId);
        AuthConfig authConfig = loader.getConfig(url, configParams,
                new BridgeResultCallback(host));
        if (authConfig == null) {
            // 结果稍后由回调返回
            if (host.getWebView() != null) {
                return false;
            }
        }
        if (authConfig != null) {
            // Each list is copied into a JSONArray under call, info and event, with code 1 as on
            // the whitelist path.
            result.put("call", new JSONArray(authConfig.calls));
            result.put("info", new JSONArray(authConfig.infos));
            result.put("event", new JSONArray(authConfig.events));
            result.put("code", 1);
            return true;
        }
        // Reached when no config came back and host has no WebView; the result is the same as the
        // deferred case above.
        return false;
    }

    private static class BridgeResultCallback extends BaseConfigLoader.ConfigCallback<String, AuthConfig> {
        private BridgeHost context;

        public BridgeResultCallback(BridgeHost context) {
            this.context = context;
        }

        @Override
        public void onResult(AuthConfig authConfig) {
            super.onResult(authConfig);
            if (context == null) {
                return;
            }
            // A null config becomes an error result with an empty JSON payload.
            if (authConfig == null) {
                context.sendResult(BridgeResult.Companion.createErrorResult("error",
                        new JSONObject()));
                return;
            }
            //重新调用，放过
            JSONObject result = new JSONObject();
            try {
                result.put("call", new JSONArray(authConfig.calls));
                result.put("info", new JSONArray(authConfig.infos));
                result.put("event", new JSONArray(authConfig.events));
                result.put("code", 1);
            } catch (JSONException e) {
            }
            // A JSONException above is ignored, so a success is still sent with whatever keys were
            // written before it.
            context.sendResult(BridgeResult.Companion.createSuccessResult(result, "success"));
        }
    }
}
