package com.ss.android.account;

import android.content.Context;

// Stand-in for the passport SDK's core: holds the application context the host gives it.
public class AccountCore {
    private static final AccountCore INSTANCE = new AccountCore();
    private Context context;

    public static AccountCore getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
