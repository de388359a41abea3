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

    private SharedPreferences getSharedPreferences() {
        return LoginManager.getInstance().contextProvider.getContext().getSharedPreferences("account_x_sp_file", Context.MODE_PRIVATE);
    }

    /**
     * defaultValue is the default returned when key is absent.
     */
    public String getString(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    private SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    public void putString(String key, String value) {
        // apply() writes to disk asynchronously, but a following getString already sees the new
        // value in memory.
        getEditor().putString(key, value).apply();
    }
}
