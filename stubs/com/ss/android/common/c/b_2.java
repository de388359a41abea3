// Stand-in for the event SDK's logger holder: a() sets the sink, d() writes a debug line to it.
package com.ss.android.common.c;

public class b_2 {
    private static volatile a_2 sink;

    public static void a(a_2 logger) {
        sink = logger;
    }

    public static void d(String msg) {
        a_2 s = sink;
        if (s != null) {
            s.b(msg, null);
        }
    }
}
