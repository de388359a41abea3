package com.bytedance.sdk.account.platform;

import android.content.Context;

import com.bytedance.sdk.account.api.a.e;

/**
 * Callback of a platform authorization that binds the platform to the signed-in account: the
 * platform's own error, the bind's failure, or its success.
 */
public abstract class o {
    public final Context context;
    public final String appId;
    public final String platform;

    public o(Context context, String appId, String platform) {
        this.context = context;
        this.appId = appId;
        this.platform = platform;
    }

    public abstract void a(e response, String errorCode, String errorMsg, String originData, h.a_2 callback);

    public abstract void a(e response);

    public abstract void b(e response);
}
