// Stand-in for TTNet's CDN bandwidth limiter: c() the current limit, 0 when none.
package com.bytedance.frameworks.baselib.network.a;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public int c() {
        return 0;
    }
}
