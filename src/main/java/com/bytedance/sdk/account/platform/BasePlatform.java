/*
 * Base for platform-backed account requests: it takes the shared AccountApi from the provider,
 * stores the app id and key, and exposes a static registry from platform name to PlatformAction
 * factory. buildErrorResponse turns an AuthError into a failed BaseApiResponse that callbacks can
 * report.
 */
package com.bytedance.sdk.account.platform;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.account.api.AccountApi;
import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.core.AccountApiProvider;
import com.bytedance.sdk.account.platform.base.AccountCallback;
import com.bytedance.sdk.account.platform.base.AuthError;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePlatform implements AccountCallback {
    protected AccountApi api;
    protected String appId;
    protected String appKey;
    public Map<String, String> extras;
    public int status;
    public static Map<String, PlatformAction.Factory> platformFactories;

    BasePlatform(Context context, String appId, String appKey) {
        this.api = AccountApiProvider.get();
        this.appId = appId;
        this.appKey = appKey;
        this.status = 0;
    }

    public BaseApiResponse buildErrorResponse(AuthError error) {
        // The response is always marked as failed; its error becomes -1001 for a cancelled auth
        // and -1004 otherwise, and the detail code starts as that same value.
        BaseApiResponse response = new BaseApiResponse(false, 10047);
        response.error = error.cancelled ? -1001 : -1004;
        response.detailErrorCode = response.error;
        // A numeric platform code such as "403" replaces the detail code with 403; a non-numeric
        // one such as "abc" throws, is printed, and leaves the default.
        try {
            if (!TextUtils.isEmpty(error.platformErrorCode)) {
                response.detailErrorCode = Integer.parseInt(error.platformErrorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prefers the platform message and falls back to the detail text when the message is null
        // or empty.
        response.errorTip = TextUtils.isEmpty(error.platformErrorMsg) ? error.platformErrorDetail : error.platformErrorMsg;
        return response;
    }

    static {
        // Filled once at class load; a platform name that is not a key here has no factory.
        Map hashMap = new HashMap();
        platformFactories = hashMap;
        hashMap.put("google", new com.bytedance.sdk.account.platform.IdTokenPlatform.Factory());
        platformFactories.put("facebook", new com.bytedance.sdk.account.platform.AccessTokenPlatform.Factory());
        platformFactories.put("twitter", new TwitterPlatform.Factory());
        platformFactories.put("line", new com.bytedance.sdk.account.platform.AccessTokenOnlyPlatform.Factory());
        platformFactories.put("kakaotalk", new com.bytedance.sdk.account.platform.ExpiringTokenPlatform.Factory());
        platformFactories.put("vk", new VkPlatform.Factory());
        platformFactories.put("tiktok", new TikTokPlatform.Factory());
    }
}
