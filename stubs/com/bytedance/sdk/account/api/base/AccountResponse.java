package com.bytedance.sdk.account.api.base;

import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.model.UserInfo;

// Stand-in for the passport SDK: the response of one call.
public class AccountResponse extends BaseApiResponse {
    public final UserInfo userInfo;

    public AccountResponse(PassportServer.Result r) {
        super(r);
        userInfo = UserInfo.of(r);
    }
}
