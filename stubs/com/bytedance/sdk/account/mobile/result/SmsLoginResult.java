package com.bytedance.sdk.account.mobile.result;

import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.model.UserInfo;

// Stand-in for the passport SDK: the result of an SMS login.
public class SmsLoginResult extends MobileResult {
    public final UserInfo userInfo;

    public SmsLoginResult(PassportServer.Result r) {
        super(r);
        userInfo = UserInfo.of(r);
    }
}
