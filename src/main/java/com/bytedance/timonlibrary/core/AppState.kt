package com.bytedance.timonlibrary.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock

/**
 * Tells whether the app is in front from its started activities: the first one started brings it
 * to the foreground, the last one stopped sends it to the background. Each change is marked with
 * elapsedRealtime.
 */
class AppState(application: Application) : Application.ActivityLifecycleCallbacks {
    private var started = 0

    @Volatile
    var isForeground = false
        private set
    @Volatile
    var foregroundTime = 0L
        private set
    @Volatile
    var backgroundTime = SystemClock.elapsedRealtime()
        private set

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) {
            isForeground = true
            foregroundTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (started > 0 && --started == 0) {
            isForeground = false
            backgroundTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
