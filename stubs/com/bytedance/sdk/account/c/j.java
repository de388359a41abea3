package com.bytedance.sdk.account.c;

import com.bytedance.sdk.account.api.a.a_2;
import com.bytedance.sdk.account.api.a.b_2;
import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the sign-in SDK's platform API: unbinds a platform from the signed-in account.
public class j {
    private static final j INSTANCE = new j();

    public static j a() {
        return INSTANCE;
    }

    public void a(String platform, a_2<b_2> callback) {
        b_2 response = new b_2();
        PassportServer server = PassportServer.get();
        synchronized (server) {
            PassportServer.Account account = server.current();
            if (account == null) {
                response.e = PassportServer.ERROR_NOT_LOGGED_IN;
                response.g = "not logged in";
            } else {
                response.c = account.platforms.remove(platform) != null;
                if (!response.c) {
                    response.e = -1;
                    response.g = platform + " not bound";
                }
            }
        }
        callback.a(response);
    }
}
