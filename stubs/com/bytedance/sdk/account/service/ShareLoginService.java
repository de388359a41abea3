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
     * The session the app shares on this device, or an error when it shares none.
     */
    public void queryShareLoginInfo(String packageName, final ShareLoginInfoCallback callback) {
        final String[] shared = PassportServer.get().sharedSession(packageName);
        final ShareLoginInfo info = new ShareLoginInfo();
        if (shared != null) {
            PassportServer.Account account = PassportServer.get().sharedAccount(shared[0]);
            info.session = shared[0];
            info.installId = shared[1];
            info.userName = account.name;
            info.avatarUrl = account.avatarUrl;
        } else {
            info.error = "no shared session";
        }
        PassportServer.get().post(() -> callback.onResult(info));
    }
}
