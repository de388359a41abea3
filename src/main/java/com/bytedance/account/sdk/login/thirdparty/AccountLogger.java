package com.bytedance.account.sdk.login.thirdparty;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.model.StatusCallback;

public class AccountLogger {

    private static void log(int level, String method, String tag) {
        LoginManager manager = LoginManager.getInstance();
        if (manager == null) {
            return;
        }
        StatusCallback callback = manager.statusCallback;

        if (callback == null || level > callback.getStatus()) {
            return;
        }

        callback.onResult(level, "XAccount", method + " ---------- " + tag);
    }

    public static void error(String method, String tag) {
        log(4, method, tag);
    }

    public static void warn(String method, String tag) {
        log(3, method, tag);
    }

    public static void info(String method, String tag) {
        log(2, method, tag);
    }

    public static void debug(String method, String tag) {
        log(1, method, tag);
    }

}
