// Stand-in for the push SDK's triple (used for credentials): three values a, b, c.
package com.ss.android.push;

public class c<A, B, C> {
    public final A a;
    public final B b;
    public final C c;

    private c(A a, B b, C c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public static <A, B, C> c<A, B, C> a(A a, B b, C c) {
        return new c<>(a, b, c);
    }
}
