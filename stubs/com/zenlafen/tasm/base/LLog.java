// Stand-in for the template engine's log: hands its lines to the delegate set with a(), at or
// above the delegate's level (info from 4, warn from 5, error from 6).
package com.zenlafen.tasm.base;

public final class LLog {
    private static b_2 delegate;

    private LLog() {
    }

    public static void a(b_2 d) {
        delegate = d;
    }

    public static void b(String tag, String msg) {
        if (delegate != null && delegate.g <= 4) {
            delegate.b(tag, msg);
        }
    }

    public static void c(String tag, String msg) {
        if (delegate != null && delegate.g <= 5) {
            delegate.c(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (delegate != null && delegate.g <= 6) {
            delegate.e(tag, msg);
        }
    }
}
