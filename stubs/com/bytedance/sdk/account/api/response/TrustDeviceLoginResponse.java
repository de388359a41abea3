package com.bytedance.sdk.account.api.response;

import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.model.UserInfo;

// Stand-in for the passport SDK: the response of one call.
public class TrustDeviceLoginResponse extends BaseApiResponse {
    public final UserInfo userInfo;

    public TrustDeviceLoginResponse(PassportServer.Result r) {
        super(r);
        userInfo = UserInfo.of(r);
    }
}
