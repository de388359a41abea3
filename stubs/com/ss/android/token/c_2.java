package com.ss.android.token;

import com.bytedance.sdk.account.impl.PassportServer;

// Stand-in for the XTT token SDK: the token of the signed-in session, "" when nobody is signed in.
public final class c_2 {
    private c_2() {
    }

    public static String a() {
        String session = PassportServer.get().sessionKey();
        return session == null ? "" : session;
    }
}
