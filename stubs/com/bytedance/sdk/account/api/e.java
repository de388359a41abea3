package com.bytedance.sdk.account.api;

import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.m.a_2;
import com.bytedance.sdk.account.m.b_2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the sign-in SDK's account data: the signed-in account's id, name, avatar, description
// and user info, and the listeners told of each login and logout.
public class e {
    private final List<com.bytedance.sdk.account.api.b_2> listeners = new CopyOnWriteArrayList<>();

    public e() {
        PassportServer.get().watchSession(() -> {
            com.bytedance.sdk.account.api.a_2 event = new com.bytedance.sdk.account.api.a_2(a(), b());
            for (com.bytedance.sdk.account.api.b_2 listener : listeners) {
                listener.a(event);
            }
        });
    }

    /** Local logout: the signed-in account is forgotten here too (the reason is only logged). */
    public void a(String reason) {
        PassportServer.get().logout();
    }

    /** Whether an account is signed in. */
    public boolean a() {
        return PassportServer.get().current() != null;
    }

    /** The signed-in user's id, 0 when nobody is signed in. */
    public long b() {
        PassportServer.Account account = PassportServer.get().current();
        return account == null ? 0 : account.userId;
    }

    public void a(com.bytedance.sdk.account.api.b_2 listener) {
        listeners.add(listener);
    }

    public void b(com.bytedance.sdk.account.api.b_2 listener) {
        listeners.remove(listener);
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
        info.f = account.platforms.isEmpty();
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
