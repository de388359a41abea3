package com.bytedance.sdk.account;

import com.bytedance.sdk.account.api.AccountApi;
import com.bytedance.sdk.account.impl.AccountApiProvider;

// Stand-in for the passport SDK: the login service, which is its account API.
public class AccountLoginService {
    public static AccountApi getInstance() {
        return AccountApiProvider.getInstance();
    }
}
