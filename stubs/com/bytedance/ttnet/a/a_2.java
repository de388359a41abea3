// Stand-in for TTNet's app config: d() whether Cronet is on, false here (OkHttp serves requests).
package com.bytedance.ttnet.a;

import android.content.Context;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a(Context context) {
        return INSTANCE;
    }

    public boolean d() {
        return false;
    }
}
