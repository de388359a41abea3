package com.bytedance.sdk.bridge.js.auth;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.QueryMap;

import java.util.Map;

/**
 * Asks the config host which bridge methods a page's client id may use.
 */
public interface ConfigRequestApi {
    String CONFIG_PATH = "/jsb/auth/config";

    @GET(CONFIG_PATH)
    Call<String> getConfig(@QueryMap Map<String, String> params);
}
