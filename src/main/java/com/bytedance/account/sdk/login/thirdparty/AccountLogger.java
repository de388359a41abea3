/*
 * Sends log lines to the status callback on LoginManager instead of the platform log, with levels
 * debug 1, info 2, warn 3 and error 4.
 */
package com.bytedance.account.sdk.login.thirdparty;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.model.StatusCallback;

public class AccountLogger {

    private static void log(int level, String tag, String message) {
        LoginManager manager = LoginManager.getInstance();
        if (manager == null) {
            return;
        }
        StatusCallback callback = manager.statusCallback;

        // A line passes only when its level is at or below callback.getStatus(); with status 2,
        // debug and info go out, warn and error are dropped.
        if (callback == null || level > callback.getStatus()) {
            return;
        }

        // Every line uses the fixed tag "XAccount", with the caller's tag put in front of the
        // message.
        callback.onResult(level, "XAccount", tag + " ---------- " + message);
    }

    public static void error(String tag, String message) {
        log(4, tag, message);
    }

    public static void warn(String tag, String message) {
        log(3, tag, message);
    }

    public static void info(String tag, String message) {
        log(2, tag, message);
    }

    public static void debug(String tag, String message) {
        log(1, tag, message);
    }

}
