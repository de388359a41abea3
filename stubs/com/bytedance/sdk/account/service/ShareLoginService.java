package com.bytedance.sdk.account.service;

import com.bytedance.sdk.account.api.ShareLoginInfoCallback;
import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.model.ShareLoginInfo;

// Stand-in for the passport SDK: reads the session another installed app shares.
public class ShareLoginService {
    private static final ShareLoginService INSTANCE = new ShareLoginService();

    public static ShareLoginService getInstance() {
        return INSTANCE;
    }

    /**
     * No other app on this host shares its session, so the info always carries an error.
     */
    public void queryShareLoginInfo(String packageName, final ShareLoginInfoCallback callback) {
        final ShareLoginInfo info = new ShareLoginInfo();
        info.error = "no shared session";
        PassportServer.get().post(() -> callback.onResult(info));
    }
}
