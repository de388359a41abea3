package com.bytedance.sdk.account.impl;

import com.bytedance.sdk.account.api.MobileApi;

// Stand-in for the passport SDK: the provider of its mobile API.
public class MobileApiImpl {
    private static final MobileApi INSTANCE = new MobileApi();

    public static MobileApi getInstance() {
        return INSTANCE;
    }
}
