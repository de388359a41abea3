// Stand-in for the push manager's switches: b() whether pushing is allowed, a() whether the
// notification service is kept alive, kept in the app's preferences.
package com.ss.android.pushmanager.b;

import android.content.Context;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 a() {
        return INSTANCE;
    }

    public void b(Context context, boolean allowed) {
        context.getSharedPreferences("push_manager", Context.MODE_PRIVATE).edit().putBoolean("allow_push", allowed).apply();
    }

    public void a(Context context, boolean keepAlive) {
        context.getSharedPreferences("push_manager", Context.MODE_PRIVATE).edit().putBoolean("keep_alive", keepAlive).apply();
    }
}
