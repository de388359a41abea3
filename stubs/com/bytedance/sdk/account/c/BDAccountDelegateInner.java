package com.bytedance.sdk.account.c;

import android.content.Context;

import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the sign-in SDK's account delegate: the signed-in user's id (0 when none).
public class BDAccountDelegateInner {
    private static final BDAccountDelegateInner INSTANCE = new BDAccountDelegateInner();

    public static BDAccountDelegateInner a(Context context) {
        return INSTANCE;
    }

    public long b() {
        PassportServer.Account account = PassportServer.get().current();
        return account == null ? 0L : account.userId;
    }
}
