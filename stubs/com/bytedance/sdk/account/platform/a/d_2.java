package com.bytedance.sdk.account.platform.a;

import android.app.Activity;

import com.bytedance.sdk.account.api.a.e;
import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.platform.b.i;
import com.bytedance.sdk.account.platform.o;
import com.bytedance.sdk.account.platform.service.PlatformUsers;

// Stand-in for the aweme platform service: authorizes with the aweme app and connects its user
// to the signed-in account.
public class d_2 {
    public static final String PACKAGE = "com.ss.android.ugc.aweme";

    /** Usable only when the aweme app is installed. */
    public boolean a(Activity activity) {
        return activity.getPackageManager().getLaunchIntentForPackage(PACKAGE) != null;
    }

    public void a(Activity activity, i request, o callback) {
        e response = new e();
        PassportServer server = PassportServer.get();
        synchronized (server) {
            PassportServer.Account account = server.current();
            if (account == null) {
                response.e = PassportServer.ERROR_NOT_LOGGED_IN;
                response.g = "not logged in";
            } else {
                account.platforms.put(callback.platform, PlatformUsers.authCode(callback.platform));
                response.c = true;
            }
        }
        if (response.c) {
            response.k = com.bytedance.sdk.account.c.g.a(activity).j();
            callback.b(response);
        } else {
            callback.a(response);
        }
    }

    /** Releases the pending authorization. */
    public void a() {
    }
}
