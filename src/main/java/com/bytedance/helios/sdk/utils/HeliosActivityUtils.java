package com.bytedance.helios.sdk.utils;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.helios.sdk.HeliosHook;

/**
 * Reports activity lifecycle calls to the Helios hook, as ServiceLifecycle does for services, so
 * sensitive API calls can be tied to the activity in front. Each Activity calls these first in its
 * own callbacks; the -ed names are the same calls. The ids (102610 to 102615) mark lifecycle
 * callbacks and are in no detector's table.
 */
public class HeliosActivityUtils {
    private static void report(Activity activity, int id, String callback) {
        HeliosHook.onInvoke(activity, new Object[]{}, id, activity.getClass().getName() + "." + callback);
    }

    public static void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        report(activity, 102610, "onCreate");
    }

    public static void onActivityStart(Activity activity) {
        report(activity, 102611, "onStart");
    }

    public static void onActivityResume(Activity activity) {
        report(activity, 102612, "onResume");
    }

    public static void onActivityPause(Activity activity) {
        report(activity, 102613, "onPause");
    }

    public static void onActivityStop(Activity activity) {
        report(activity, 102614, "onStop");
    }

    public static void onActivityDestroy(Activity activity) {
        report(activity, 102615, "onDestroy");
    }

    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onActivityCreate(activity, savedInstanceState);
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
