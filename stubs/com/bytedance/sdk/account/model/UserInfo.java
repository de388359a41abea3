package com.bytedance.sdk.account.model;

import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the passport SDK's user model: who logged in and whether the account is new.
public class UserInfo {
    public long userId;
    public String name;
    public boolean newUser;
    public boolean isNewUser;

    public static UserInfo of(PassportServer.Result r) {
        UserInfo info = new UserInfo();
        if (r != null && r.account != null) {
            info.userId = r.account.userId;
            info.name = r.account.name;
        }
        info.newUser = r != null && r.newUser;
        info.isNewUser = info.newUser;
        return info;
    }
}
