package com.bytedance.account.sdk.login.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.account.sdk.login.LoginManager;

/**
 * Process-wide accessor for the "account_x_sp_file" preferences. The context is fetched from
 * LoginManager on every call, so LoginManager must be set up before any read or write.
 */
public final class LoginSpStore {
    private static volatile LoginSpStore instance;

    private LoginSpStore() {
    }

    public static synchronized LoginSpStore getInstance() {
        if (instance == null) {
            instance = new LoginSpStore();
        }
        return instance;
    }

    private SharedPreferences getSharedPreferences2() {
        return LoginManager.getInstance().contextProvider.getContext().getSharedPreferences("account_x_sp_file", Context.MODE_PRIVATE);
    }

    /**
     * value is the default returned when key is absent.
     */
    public String getString2(String key, String value) {
        return getSharedPreferences2().getString(key, value);
    }

    private SharedPreferences.Editor getEditor() {
        return getSharedPreferences2().edit();
    }

    public void putString2(String key, String value) {
        // apply() writes to disk asynchronously, but a following getString2 already sees the new
        // value in memory.
        getEditor().putString(key, value).apply();
    }
}
