/*
 * Fetches the bridge auth package from the server. requestAuth builds a JSON body from the
 * BridgeOptions that BridgeService supplies, posts it through NewAuthRequestApi to the configured
 * auth host, and hands the string in response.b to parseAuthResponse. That method extracts the
 * package for this deployment key and passes it to AuthPackageManager to parse and save. The
 * volatile authenticated and requesting flags are shared by every caller of the singleton.
 * requesting is cleared on every exit path so that a later call can try again.
 */
package com.bytedance.sdk.bridge.js.auth;

import android.text.TextUtils;

import com.bytedance.common.utility.JsonUtils;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.u;
import com.bytedance.sdk.bridge.BridgeManager;
import com.bytedance.sdk.bridge.BridgeOptions;
import com.bytedance.sdk.bridge.Logger;
import com.bytedance.sdk.bridge.api.BridgeService;
import com.bytedance.sdk.bridge.auth.base.AuthPackageManager;
import com.bytedance.sdk.bridge.monitor.BridgeMonitor;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequester {

    public static final String tag = AuthRequester.class.getSimpleName();
    //是否授权过
    public volatile boolean authenticated;
    //是否正在授权
    public volatile boolean requesting;

    private AuthRequester() {
    }

    public void requestAuth() {
        // authenticated is never cleared in this class, so after one successful parse this method
        // does nothing.
        if (authenticated) {
            return;
        }
        if (requesting) {
            return;
        }

        // Every branch below, the catch included, resets requesting to false, so a failed attempt
        // does not block the next call.
        requesting = true;

        //auth请求起始时间
        long authRequestStartTime = System.currentTimeMillis();

        try {
            final BridgeService bridgeService = ServiceManager.getService(BridgeService.class);
            if (bridgeService != null) {
                final BridgeOptions bridgeLazyConfig = bridgeService.initBridgeLazyConfig();
                if (bridgeLazyConfig != null) {
                    // If getConfig() returns null this throws, and the Throwable catch below
                    // handles it like any other setup failure.
                    String host = BridgeManager.INSTANCE.getConfig().authConfigHost;
                    // Stops before any network call when AuthPackageManager is disabled or no auth
                    // host is configured.
                    if (!AuthPackageManager.getInstance().enabled || TextUtils.isEmpty(host)) {
                        Logger.INSTANCE.info(tag, "stop request,host:" + host);
                        requesting = false;
                        return;
                    }
                    NewAuthRequestApi authRequestApi = RetrofitUtils.createService(host, NewAuthRequestApi.class);
                    // The value from getTitle() is the deployment key, used both as a key in the
                    // request body and to pick the package out of the response.
                    final String deploymentKey = bridgeLazyConfig.getTitle();

                    // Body shape:
                    // {"common":{"aid","app_version","device_id","os":0},"deployment":{deploymentKey:[{"local_version":0,"channel":"_jsb_auth"}]}}.
                    JsonObject body = new JsonObject();
                    JsonObject configCommonBody = new JsonObject();
                    JsonObject configDeploymentBody = new JsonObject();
                    JsonArray configMetaBody = new JsonArray();
                    JsonObject configDeploymentConfigBody = new JsonObject();
                    configCommonBody.addProperty("aid", bridgeLazyConfig.getCode());
                    configCommonBody.addProperty("app_version", bridgeLazyConfig.getName());
                    configCommonBody.addProperty("device_id", bridgeLazyConfig.getUrl());
                    configCommonBody.addProperty("os", 0);
                    body.add("common", configCommonBody);
                    configDeploymentConfigBody.addProperty("local_version", 0);
                    configDeploymentConfigBody.addProperty("channel", "_jsb_auth");
                    configMetaBody.add(configDeploymentConfigBody);
                    configDeploymentBody.add(deploymentKey, configMetaBody);
                    body.add("deployment", configDeploymentBody);

                    Call<String> authCall = authRequestApi.requesAuthInfo(body);
                    // The call runs asynchronously; requestAuth returns with requesting still true
                    // until one of these callbacks clears it.
                    authCall.enqueue(new Callback<String>() {

                        @Override
                        public void onResponse(Call<String> call, u<String> response) {
                            Logger.INSTANCE.info(tag, "auth 请求成功: ");
                            // requesting is cleared before parsing, so another requestAuth may
                            // start while this response is still being parsed.
                            requesting = false;
                            //auth返回结果
                            String body = response.b;
                            try {
                                parseAuthResponse(body, deploymentKey);
                                // Set whenever parseAuthResponse returns normally, including its
                                // early returns for an empty body, a non-zero status or missing
                                // data; only a JSONException leaves it false.
                                authenticated = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, final Throwable throwable) {
                            // Transport failures are only logged; no monitor report is sent on
                            // this path.
                            requesting = false;
                            Logger.INSTANCE.info(tag, "auth 请求异常: " + throwable.getMessage());
                        }
                    });
                } else {
                    requesting = false;
                    Logger.INSTANCE.info(tag, "bridgeLazyConfig == null");
                }
            } else {
                requesting = false;
                Logger.INSTANCE.info(tag, "bridgeService == null");
            }
        } catch (final Throwable e) {
            // This catch sees exceptions thrown while the request is set up or enqueued, not
            // failures of the call itself.
            requesting = false;
            Logger.INSTANCE.info(tag, "auth 请求异常: " + e.getMessage());
            //上报请求时间和命中率
            JSONObject jsonMeasure = new JSONObject();
            // Milliseconds from the start of requestAuth to the exception.
            JsonUtils.safePut(jsonMeasure, "auth_error_time_cost",
                    System.currentTimeMillis() - authRequestStartTime);
            JSONObject jsonExtra = new JSONObject();
            JsonUtils.safePut(jsonExtra, "error_msg", "auth 请求异常: " + e.getMessage());
            JsonUtils.safePut(jsonExtra, "error_code", 1);
            JsonUtils.safePut(jsonExtra, "event_type", "requestAuth");
            BridgeMonitor.INSTANCE.report(1, "requestAuth", jsonMeasure, jsonExtra);
        }
    }

    private static class SingletonHolder {
        public final static AuthRequester instance = new AuthRequester();
    }

    public static AuthRequester getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Expects {"status":0,"data":{"packages":{deploymentKey:...}}}. Each missing level logs and
     * returns without touching AuthPackageManager, and malformed JSON throws JSONException to the
     * caller.
     */
    public void parseAuthResponse(String body, String deploymentKey) throws JSONException {
        if (TextUtils.isEmpty(body)) {
            Logger.INSTANCE.info(tag, "auth 请求成功，但是内容为空");
            return;
        }
        JSONObject jsonObject = new JSONObject(body);
        String message = jsonObject.optString("message");
        // optInt gives 0 when status is missing, so a response without status passes this check.
        int status = jsonObject.optInt("status");
        if (status != 0) { //0表示成功，其他表示失败
            Logger.INSTANCE.info(tag, "auth 请求成功，但是返回结果不 success，" + "message = " + message
                    + " status = " + status);
            return;
        }
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject == null) {
            Logger.INSTANCE.info(tag, "auth 请求成功，但是 data 为空");
            return;
        }
        JSONObject packagesObject = dataObject.optJSONObject("packages");
        if (packagesObject == null) {
            Logger.INSTANCE.info(tag, "auth 请求成功，但是 packages 为空");
            return;
        }
        // optString yields an empty string when the deployment key is absent, and that empty
        // string is still parsed and saved.
        String packageKey = packagesObject.optString(deploymentKey);
        AuthPackageManager.getInstance().parsePackage(packageKey);
        AuthPackageManager.getInstance().savePackage(packageKey);
    }

}
