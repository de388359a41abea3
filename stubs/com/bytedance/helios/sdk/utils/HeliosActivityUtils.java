package com.bytedance.helios.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

// Stand-in for the Helios privacy SDK's activity lifecycle hooks: it logs each lifecycle step.
public class HeliosActivityUtils {
    private static void record(Activity activity, String step) {
        Log.d("HeliosActivityUtils", activity.getClass().getName() + " " + step);
    }

    public static void onActivityCreate(Activity activity, Bundle state) {
        record(activity, "create");
    }

    public static void onActivityStart(Activity activity) {
        record(activity, "start");
    }

    public static void onActivityResume(Activity activity) {
        record(activity, "resume");
    }

    public static void onActivityPause(Activity activity) {
        record(activity, "pause");
    }

    public static void onActivityStop(Activity activity) {
        record(activity, "stop");
    }

    public static void onActivityDestroy(Activity activity) {
        record(activity, "destroy");
    }

    public static void onActivityCreated(Activity activity, Bundle state) {
        onActivityCreate(activity, state);
    }

    public static void onActivityStarted(Activity activity) {
        onActivityStart(activity);
    }

    public static void onActivityResumed(Activity activity) {
        onActivityResume(activity);
    }

    public static void onActivityPaused(Activity activity) {
        onActivityPause(activity);
    }

    public static void onActivityStopped(Activity activity) {
        onActivityStop(activity);
    }

    public static void onActivityDestroyed(Activity activity) {
        onActivityDestroy(activity);
    }
}
