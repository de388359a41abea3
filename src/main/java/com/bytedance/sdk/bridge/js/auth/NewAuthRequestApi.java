package com.bytedance.sdk.bridge.js.auth;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.Headers;
import com.bytedance.retrofit2.http.POST;
import com.google.gson.JsonObject;

/**
 * Declares the call AuthRequester builds via RetrofitUtils.createService: a JSON body posted to
 * SERVER_PACKAGE on that host, answered as a string.
 */
public interface NewAuthRequestApi {
    String SERVER_PACKAGE = "/src/server/v2/package";

    @Headers({"Content-Type:application/json"})
    @POST(SERVER_PACKAGE)
    Call<String> requesAuthInfo(@Body JsonObject body);
}
