package com.bytedance.sdk.account.d;

import com.bytedance.sdk.account.d.a.a.UserProfile;
import com.bytedance.sdk.account.d.a.a.c_2;
import com.bytedance.sdk.account.impl.PassportServer;

import org.json.JSONObject;

import java.util.HashMap;

// Stand-in for the sign-in SDK's user-info API: updates the signed-in account's profile fields
// (name, description) on the passport service.
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(HashMap<String, String> fields, JSONObject extra, com.bytedance.sdk.account.d.a.a.a_2 callback) {
        a(fields, extra, false, callback);
    }

    public void a(HashMap<String, String> fields, JSONObject extra, boolean flag,
            com.bytedance.sdk.account.d.a.a.a_2 callback) {
        PassportServer server = PassportServer.get();
        PassportServer.Result r = server.updateUserInfo(fields);
        c_2 response = new c_2();
        response.c = r.success();
        response.e = r.error;
        response.g = r.message;
        if (r.success()) {
            response.k = new UserProfile();
            response.k.a = r.account.name;
            response.k.c = r.account.description;
        }
        server.post(() -> {
            if (response.c) {
                callback.a_(response);
            } else {
                callback.a(response, response.e);
            }
        });
    }
}
