// Stand-in for the event SDK's user settings: the user id sent in the header and the switch that
// lets events be collected.
package com.ss.android.common.applog;

import android.content.Context;

public class g {
    private static final g INSTANCE = new g();
    volatile String userId;
    volatile boolean collectEnabled = true;

    public static g a() {
        return INSTANCE;
    }

    public String b() {
        return userId;
    }

    public void a(String userId) {
        this.userId = userId;
    }

    public void a(boolean enabled, Context context) {
        this.collectEnabled = enabled;
    }
}
