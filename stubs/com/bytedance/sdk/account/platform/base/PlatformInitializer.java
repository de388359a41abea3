package com.bytedance.sdk.account.platform.base;

import android.content.Context;

// Stand-in for the platform sign-in SDK: sets up one platform's service.
public interface PlatformInitializer<T> {
    void init(Context context);
}
