package com.bytedance.sdk.account.api.response;

import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.model.UserInfo;

// Stand-in for the passport SDK: the response of a login, with the profile key of a platform account that must bind a mobile.
public class UserApiResponse extends BaseApiResponse {
    public final UserInfo userInfo;
    public String profileKey;

    public UserApiResponse(boolean success, int error) {
        super(success, error);
        userInfo = new UserInfo();
    }

    public UserApiResponse(PassportServer.Result r) {
        super(r);
        userInfo = UserInfo.of(r);
    }
}
