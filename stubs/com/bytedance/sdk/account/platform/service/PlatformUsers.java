package com.bytedance.sdk.account.platform.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// Stand-in for the platform sign-in SDK: the user each platform app on this device has signed in.
public class PlatformUsers {
    private static final Map<String, String> users = new HashMap<>();

    /**
     * The auth code of the user signed in to the platform's app on this device, the same for
     * each authorization on one platform.
     */
    public static synchronized String authCode(String platform) {
        String code = users.get(platform);
        if (code == null) {
            code = UUID.randomUUID().toString();
            users.put(platform, code);
        }
        return code;
    }

    static Bundle result(String platform, String state) {
        Bundle bundle = new Bundle();
        bundle.putString("auth_code", authCode(platform));
        bundle.putString("state", state);
        bundle.putString("platform", platform);
        return bundle;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
