package com.bytedance.sdk.account.c;

import android.content.Context;

import com.bytedance.sdk.account.api.e;

// Stand-in for the sign-in SDK's account entry point: the signed-in user's data.
public class g {
    private static final e INSTANCE = new e();

    public static e a(Context context) {
        return INSTANCE;
    }
}
