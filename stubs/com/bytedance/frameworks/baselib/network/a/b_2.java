// Stand-in for TTNet's network bandwidth limiter: c() the current limit, 0 when none.
package com.bytedance.frameworks.baselib.network.a;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 b() {
        return INSTANCE;
    }

    public int c() {
        return 0;
    }
}
