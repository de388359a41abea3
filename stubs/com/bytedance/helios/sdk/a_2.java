// Stand-in for the privacy SDK's call hook: marks a sensitive call (a(int)), may intercept it
// before it runs (nothing is intercepted here) and is told its result after.
package com.bytedance.helios.sdk;

import android.util.Pair;

public final class a_2 {
    private a_2() {
    }

    public static void a(int id) {
    }

    public static Pair<Object, Object> a(Object receiver, Object[] args, int id, String returnType, boolean isStatic, String signature) {
        return new Pair<>(false, null);
    }

    public static void a(Object result, Object receiver, Object[] args, String signature) {
    }

    public static void a(Object result, Object receiver, Object[] args, int id, String signature) {
    }
}
