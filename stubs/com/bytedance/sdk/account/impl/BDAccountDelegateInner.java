package com.bytedance.sdk.account.impl;

import android.content.Context;

import com.bytedance.sdk.account.api.AccountApi;

// Stand-in for the sign-in SDK's account delegate: the account API of the signed-in account.
public class BDAccountDelegateInner extends AccountApi {
    private static final BDAccountDelegateInner INSTANCE = new BDAccountDelegateInner();

    public static BDAccountDelegateInner instance(Context context) {
        return INSTANCE;
    }
}
