// Stands in for the privacy SDK's API hook (Helios core): it records each sensitive-API call and
// lifecycle event it is handed and hands it to the SDK's detectors that watch its id, and never
// takes a call over, so the real API always runs.
package com.bytedance.helios.sdk;

import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.bytedance.helios.sdk.detector.AudioRecordDetector;
import com.bytedance.helios.sdk.detector.AutoStartDetector;
import com.bytedance.helios.sdk.detector.HookDetector;
import com.bytedance.helios.sdk.detector.SensitiveApiDetector;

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

    /** Hands a call that ran to each detector watching its id. */
    private static void detect(Object thiz, Object[] args, int id, String sig) {
        HookDetector[] detectors = {SensitiveApiDetector.INSTANCE, AudioRecordDetector.INSTANCE, AutoStartDetector.INSTANCE};
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        for (HookDetector detector : detectors) {
            for (int watched : detector.getApiIds()) {
                if (watched == id) {
                    detector.onApiInvoked(thiz == null ? null : thiz.getClass(), thiz, args, id, 0L, mainThread, sig);
                    break;
                }
            }
        }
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
        detect(thiz, args, id, sig);
    }

    public static void reportAfter(Object result, Object thiz, Object[] args, int id, String sig) {
        postInvoke(result, thiz, args, id, sig);
    }

    public static void onInvoke(Object thiz, Object[] args, int id, String sig) {
        record(id + " " + sig);
        detect(thiz, args, id, sig);
    }

    /** The SDK that owns an API id; the stand-in knows no SDK names. */
    public static String getSdkName(int id) {
        return "";
    }
}
