/*
 * Fetches an AuthConfig from the configured config host and hands it to the loader callback,
 * reporting timings to BridgeMonitor. requestConfig enqueues ConfigRequestApi.getConfig with the
 * given params. A response whose message is "success" and that has a data object becomes an
 * AuthConfig through fillList; every other outcome gives the callback null. Through AuthStore,
 * cacheConfig stores into the static map that AuthChecker reads.
 */
package com.bytedance.sdk.bridge.js.auth;

import android.text.TextUtils;

import com.bytedance.common.utility.JsonUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.u;
import com.bytedance.sdk.bridge.BridgeManager;
import com.bytedance.sdk.bridge.Logger;
import com.bytedance.sdk.bridge.auth.base.BaseConfigLoader;
import com.bytedance.sdk.bridge.js.util.JsBridgeUtils;
import com.bytedance.sdk.bridge.monitor.BridgeMonitor;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader extends AuthStore {
    private static final String TAG = ConfigLoader.class.getSimpleName();

    @Override
    protected void requestConfig(Map<String, String> params,
                                 final BaseConfigLoader.ConfigCallback<String, AuthConfig> callback) {
        //config请求时间
        final long configRequestStartTime = System.currentTimeMillis();
        try {
            // A null BridgeConfig throws here and is handled by the catch at the end.
            String host = BridgeManager.INSTANCE.getConfig().configHost;
            // An empty host gives the callback null and sends no monitor report.
            if (TextUtils.isEmpty(host)) {
                Logger.INSTANCE.info(TAG, "empty host!");
                callback.onResult(null);
                return;
            }
            ConfigRequestApi requestApi = RetrofitUtils.createService(host, ConfigRequestApi.class);
            requestApi.getConfig(params).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, u<String> response) {
                    String body = response.b;
                    // A blank or unparsable body, a message other than "success", or a missing
                    // data object all fall through to the null result and report 3 below.
                    if (!JsBridgeUtils.isEmpty(body)) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            if (isSuccess(jsonObject)) {
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                if (dataObject != null) {
                                    // A missing JSON array leaves the matching list empty rather
                                    // than failing.
                                    AuthConfig config = new AuthConfig();
                                    fillList(dataObject.optJSONArray("call"), config.calls);
                                    fillList(dataObject.optJSONArray("info"), config.infos);
                                    fillList(dataObject.optJSONArray("event"), config.events);
                                    // The callback gets the config before the success report is
                                    // built.
                                    callback.onResult(config);
                                    //上报config请求时间和命中率
                                    JSONObject jsonMeasure = new JSONObject();
                                    JsonUtils.safePut(jsonMeasure, "config_success_time_cost",
                                            System.currentTimeMillis() - configRequestStartTime);
                                    JSONObject jsonExtra = new JSONObject();
                                    JsonUtils.safePut(jsonExtra, "error_msg", "config success");
                                    BridgeMonitor.INSTANCE.report(0, "requestConfig", jsonMeasure, jsonExtra);
                                    // Returning here skips the failure result and report that
                                    // follow the try.
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body is only printed; control continues to the null
                            // result below.
                            e.printStackTrace();
                        }
                    }
                    callback.onResult(null);
                    //上报config请求时间和命中率
                    JSONObject jsonMeasure = new JSONObject();
                    JsonUtils.safePut(jsonMeasure, "config_failure_time_cost",
                            System.currentTimeMillis() - configRequestStartTime);
                    JSONObject jsonExtra = new JSONObject();
                    JsonUtils.safePut(jsonExtra, "error_msg", "config success empty");
                    BridgeMonitor.INSTANCE.report(3, "requestConfig", jsonMeasure, jsonExtra);
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    // Transport failures report 2, with error_code 2 and the throwable's message.
                    callback.onResult(null);
                    //上报config请求时间和命中率
                    JSONObject jsonMeasure = new JSONObject();
                    JsonUtils.safePut(jsonMeasure, "config_failure_time_cost",
                            System.currentTimeMillis() - configRequestStartTime);
                    JSONObject jsonExtra = new JSONObject();
                    JsonUtils.safePut(jsonExtra, "error_msg", "config_failure: "
                            + throwable.getMessage());
                    JsonUtils.safePut(jsonExtra, "error_code", 2);
                    JsonUtils.safePut(jsonExtra, "event_type", "requestConfig");
                    BridgeMonitor.INSTANCE.report(2, "requestConfig", jsonMeasure, jsonExtra);
                }
            });
        } catch (final Throwable e) {
            // Covers exceptions thrown while building or enqueuing the call. A log and a report
            // are made here, and the callback receives a null result.
            Logger.INSTANCE.info(TAG, "config请求异常: " + e.getMessage());
            //上报config请求时间和命中率
            JSONObject jsonMeasure = new JSONObject();
            // Here the time cost ends at the exception, before any network round trip.
            JsonUtils.safePut(jsonMeasure, "config_error_time_cost",
                    System.currentTimeMillis() - configRequestStartTime);
            JSONObject jsonExtra = new JSONObject();
            JsonUtils.safePut(jsonExtra, "error_msg", "config请求异常: " + e.getMessage());
            JsonUtils.safePut(jsonExtra, "error_code", 1);
            JsonUtils.safePut(jsonExtra, "event_type", "requestConfig");
            BridgeMonitor.INSTANCE.report(1, "requestConfig", jsonMeasure, jsonExtra);
            // On this path the report goes out before the callback, the reverse of the response
            // path.
            callback.onResult(null);
        }
    }

    /**
     * Appends the string items of array to output in order, without clearing it first. Entries
     * StringUtils.isEmpty flags are dropped, so ["a.b","","c"] adds "a.b" and "c". A null array or
     * output does nothing.
     */
    public static void fillList(JSONArray array, List<String> output) {
        if (array == null || output == null) {
            return;
        }
        int length = array.length();
        for (int i = 0; i < length; i++) {
            String item = array.optString(i);
            if (!StringUtils.isEmpty(item)) {
                output.add(item);
            }
        }
    }

    public static boolean isSuccess(JSONObject configJson) throws JSONException {
        // Only message is checked and status is ignored; a missing message reads as an empty
        // string and fails.
        return configJson != null && "success".equals(configJson.optString("message"));
    }
}
