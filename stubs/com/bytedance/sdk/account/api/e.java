package com.bytedance.sdk.account.api;

import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.m.a_2;
import com.bytedance.sdk.account.m.b_2;

import java.util.Map;

// Stand-in for the sign-in SDK's account data: the user info of the signed-in account.
public class e {
    /** Local logout: the signed-in account is forgotten here too (the reason is only logged). */
    public void a(String reason) {
        PassportServer.get().logout();
    }

    public b_2 j() {
        PassportServer.Account account = PassportServer.get().current();
        if (account == null) {
            return null;
        }
        b_2 info = new b_2();
        for (Map.Entry<String, String> entry : account.platforms.entrySet()) {
            a_2 platform = new a_2();
            platform.b = entry.getKey();
            platform.f = entry.getValue();
            platform.d = account.name;
            platform.e = account.avatarUrl;
            info.c.put(entry.getKey(), platform);
        }
        return info;
    }

    /** The avatar url of the signed-in account, null when nobody is signed in. */
    public String d() {
        PassportServer.Account account = PassportServer.get().current();
        return account == null ? null : account.avatarUrl;
    }

    /** The nickname. */
    public String e() {
        PassportServer.Account account = PassportServer.get().current();
        return account == null ? null : account.name;
    }

    /** The description (profile summary). */
    public String g() {
        PassportServer.Account account = PassportServer.get().current();
        return account == null ? null : account.description;
    }

    /** Keeps a nickname the service accepted. */
    public void c(String name) {
        PassportServer.Account account = PassportServer.get().current();
        if (account != null) {
            account.name = name;
        }
    }

    /** Keeps a description the service accepted. */
    public void d(String description) {
        PassportServer.Account account = PassportServer.get().current();
        if (account != null) {
            account.description = description;
        }
    }
}
