package com.bytedance.sdk.account.mobile.query;

import org.json.JSONObject;
import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.model.UserInfo;

// Stand-in for the passport SDK: the result of a password login.
public class PasswordLoginObj {
    public final JSONObject rawResult;
    public final UserInfo userInfo;

    public PasswordLoginObj(PassportServer.Result r) {
        rawResult = r.json();
        userInfo = UserInfo.of(r);
    }
}
