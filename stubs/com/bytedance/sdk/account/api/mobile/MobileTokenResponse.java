package com.bytedance.sdk.account.api.mobile;

import com.bytedance.sdk.account.api.response.BaseApiResponse;
import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.model.UserInfo;

// Stand-in for the passport SDK: the response of a login with a carrier's token.
public class MobileTokenResponse extends BaseApiResponse {
    private final UserInfo userInfo;

    public MobileTokenResponse(PassportServer.Result r) {
        super(r);
        userInfo = UserInfo.of(r);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
