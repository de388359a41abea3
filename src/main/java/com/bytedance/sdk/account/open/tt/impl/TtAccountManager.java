/*
 * Keeps one static OpenConfig and builds ResultHandler instances from it, so setConfig should
 * succeed before createApi is called.
 */
package com.bytedance.sdk.account.open.tt.impl;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.account.open.tt.api.ResultHandler;

import thirdparty.open.sdk.core.common.api.config.OpenApiFactory;
import thirdparty.open.sdk.core.common.api.config.OpenConfig;
import thirdparty.open.sdk.core.common.api.impl.OpenApi;

public class TtAccountManager {
    private static OpenConfig config;

    /**
     * Rejects a null config or one with an empty appId and keeps any earlier config; returns
     * whether the new one was stored.
     */
    public static boolean setConfig(OpenConfig cfg) {
        if (cfg == null || TextUtils.isEmpty(cfg.appId)) {
            return false;
        }
        config = cfg;
        return true;
    }

    public static ResultHandler createApi(Context context) {
        OpenApi mConfig = OpenApiFactory.create(context, config);
        return new EditPagerAdapter(context, mConfig);
    }
}
