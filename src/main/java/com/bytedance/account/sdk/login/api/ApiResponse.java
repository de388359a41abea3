/*
 * A plain value holder: the constructor stores all six fields, which are public and final, and
 * data and extra are kept as the references given, possibly null.
 */
package com.bytedance.account.sdk.login.api;

import org.json.JSONObject;

/**
 * One passport API result as a flow's interceptor sees it.
 */
public class ApiResponse {
    public final int apiId;
    public final String vendor;
    public final int code;
    public final String message;
    public final JSONObject data;
    public final JSONObject extra;

    public ApiResponse(int apiId, String vendor, int code, String message, JSONObject data, JSONObject extra) {
        this.apiId = apiId;
        this.vendor = vendor;
        this.code = code;
        this.message = message;
        this.data = data;
        this.extra = extra;
    }
}
