package com.bytedance.sdk.account.impl;

import android.content.Context;
import com.bytedance.sdk.account.api.AccountApi;

// Stand-in for the passport SDK: the provider of its account API.
public class AccountApiProvider {
    private static final AccountApi INSTANCE = new AccountApi();

    public static AccountApi getInstance() {
        return INSTANCE;
    }

    public static AccountApi getInstance(Context context) {
        return INSTANCE;
    }

    public static AccountApi get(Context context) {
        return INSTANCE;
    }

    public static AccountApi getAccountApi(Context context) {
        return INSTANCE;
    }
}
