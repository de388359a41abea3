/*
 * Each method builds a fresh JSONObject describing one one-click step: the carrier with SIM
 * details, the network type with its name, or a number request's outcome. A JSONException from put
 * is swallowed, so the object may lack later keys, but it is always returned.
 */
package com.bytedance.sdk.account.platform.onekey;

import android.content.Context;

import com.bytedance.sdk.account.platform.base.AccountCallback;
import com.bytedance.sdk.account.platform.callback.AuthErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the event results of the one-click steps.
 */
public class ResponseFactory {

    public static JSONObject carrierResponse(Context context, String carrier) {
        JSONObject result = new JSONObject();
        try {
            result.put("carrier", carrier);
            // sim_operator and has_sim are read from SimUtils at call time; carrier is taken as
            // given.
            result.put("sim_operator", SimUtils.getCachedOperator(context));
            result.put("has_sim", SimUtils.hasSim(context));
        } catch (JSONException ignored) {
        }
        return result;
    }

    public static JSONObject networkResponse(Context context, int networkType) {
        JSONObject result = new JSONObject();
        try {
            result.put("network_type", networkType);
            // The name comes from the same int through SimUtils, as NetworkHelper.networkTypeName
            // does.
            result.put("network_name", SimUtils.networkTypeName(networkType));
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * The result of a number request; a failed one is also reported to the callback.
     */
    public static JSONObject numberResponse(Context context, boolean success, String errorCode, String errorMsg,
                                            long duration, Object extra, String carrier, String expectedNumber,
                                            String networkName, int networkType, AccountCallback callback) {
        JSONObject result = new JSONObject();
        try {
            // status is stored as 1 or 0, not as a boolean.
            result.put("status", success ? 1 : 0);
            result.put("error_code", errorCode);
            result.put("error_msg", errorMsg);
            result.put("duration", duration);
            result.put("carrier", carrier);
            result.put("expected_number", expectedNumber);
            result.put("network_name", networkName);
            result.put("network_type", networkType);
        } catch (JSONException ignored) {
        }
        if (!success && callback != null) {
            // Called after the JSON is built; the error info carries only code and message, and a
            // null callback skips it.
            callback.onError(new AuthErrorInfo(errorCode, errorMsg));
        }
        return result;
    }
}
