// Stand-in for the push SDK's long-connection (frontier) client: keeps the session it is given.
package com.bytedance.push.frontier;

import android.content.Context;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private volatile String sessionId;

    public static b_2 a(Context context) {
        return INSTANCE;
    }

    public void a(String sessionId) {
        this.sessionId = sessionId;
    }

    public String a() {
        return sessionId;
    }
}
