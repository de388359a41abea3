// Stands in for the privacy SDK's API hook (Helios core): it records each sensitive-API call and
// lifecycle event it is handed, and never takes a call over, so the real API always runs.
package com.bytedance.helios.sdk;

import android.util.Log;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HeliosHook {
    /** Every call handed in, as "id sig" (or just the id before the call), in order. */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    private HeliosHook() {}

    private static void record(String entry) {
        CALLS.add(entry);
        Log.d("HeliosHook", entry);
    }

    public static void enterApi(int id) {
        record(String.valueOf(id));
    }

    public static void enter(int id) {
        enterApi(id);
    }

    public static void markApiCall(int id) {
        enterApi(id);
    }

    public static Pair preInvoke(Object thiz, Object[] args, int id, String returnType,
                                                  boolean reflect, Object extra) {
        return new Pair<Boolean, Object>(false, null);
    }

    public static Pair interceptBefore(Object thiz, Object[] args, int id, String returnType,
                                                        boolean reflect, Object extra) {
        return preInvoke(thiz, args, id, returnType, reflect, extra);
    }

    public static void postInvoke(Object result, Object thiz, Object[] args, int id, String sig) {
        record(id + " " + sig);
    }

    public static void reportAfter(Object result, Object thiz, Object[] args, int id, String sig) {
        postInvoke(result, thiz, args, id, sig);
    }

    public static void onInvoke(Object thiz, Object[] args, int id, String sig) {
        record(id + " " + sig);
    }

    /** The SDK that owns an API id; the stand-in knows no SDK names. */
    public static String getSdkName(int id) {
        return "";
    }
}
