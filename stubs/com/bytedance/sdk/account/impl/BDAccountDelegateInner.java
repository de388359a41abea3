package com.bytedance.sdk.account.impl;

import android.content.Context;

// Stand-in for the sign-in SDK's account delegate: the signed-in account's avatar.
public class BDAccountDelegateInner {
    private static final BDAccountDelegateInner INSTANCE = new BDAccountDelegateInner();

    public static BDAccountDelegateInner instance(Context context) {
        return INSTANCE;
    }

    /** The signed-in account's avatar url, "" when nobody is signed in. */
    public String getAvatarUrl() {
        PassportServer.Account account = PassportServer.get().current();
        return account == null ? "" : account.avatarUrl;
    }
}
