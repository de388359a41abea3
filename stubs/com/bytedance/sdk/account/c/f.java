package com.bytedance.sdk.account.c;

import com.bytedance.sdk.account.api.a.a_2;
import com.bytedance.sdk.account.api.a.c_2;
import com.bytedance.sdk.account.impl.PassportServer;

import java.util.Map;

// Stand-in for the sign-in SDK's logout API: ends the signed-in session on the passport service.
public class f {
    private static final f INSTANCE = new f();

    public static f a() {
        return INSTANCE;
    }

    public void a(String scene, Map<String, String> extra, a_2<c_2> callback) {
        PassportServer server = PassportServer.get();
        c_2 response = new c_2();
        synchronized (server) {
            response.c = server.current() != null;
            if (response.c) {
                server.logout();
            } else {
                response.e = PassportServer.ERROR_NOT_LOGGED_IN;
                response.g = "not logged in";
            }
        }
        server.post(() -> callback.a(response));
    }
}
