/*
 * Tracks whether the app is in the foreground by counting activities between onActivityStarted and
 * onActivityStopped, and remembers the last resumed activity. When the count goes from 0 to 1, the
 * foreground callback runs and the listeners get true. When it falls back to 0, the listeners get
 * false and then the background callback runs. register has to run before any activity starts, or
 * those activities are left out of the counts.
 */
package com.bytedance.heycan

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bytedance.heycan.delegate.AppLogger
import java.lang.ref.WeakReference

object AppForegroundMonitor {
    private val lifecycleCallbacks = ForegroundCallbacks()
    var startedCount = 0
        private set
    var createdCount = 0
        private set
    var foregroundCount = 0
    var onBackgroundCallback: (() -> Unit)? = null
    var onForegroundCallback: (() -> Unit)? = null
    /**
     * Held weakly so the monitor does not keep a finished activity alive, and cleared when that
     * activity is destroyed.
     */
    var currentActivity = WeakReference<Activity>(null)
        private set
    private val foregroundListeners = mutableListOf<(Boolean) -> Unit>()

    private class ForegroundCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            createdCount++
        }
        override fun onActivityStarted(activity: Activity) {
            // Example: A starts (1, foreground), B starts over it (2), A stops (1). Nothing is
            // reported, since only the 0-to-1 and 1-to-0 steps count.
            startedCount++
            if (startedCount == 1) {
                foregroundCount++
                onForegroundCallback?.invoke()
                AppLogger.logWarning("applife", "-----------app进入到前台!")
                foregroundListeners.forEach {
                    it.invoke(true)
                }
            }
        }
        override fun onActivityResumed(activity: Activity) {
            currentActivity = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) { }

        override fun onActivityStopped(activity: Activity) {
            startedCount--
            if (startedCount == 0) {
                AppLogger.logWarning("applife", "-----------app进入到后台!")
                foregroundListeners.forEach {
                    it.invoke(false)
                }
                onBackgroundCallback?.invoke()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }

        override fun onActivityDestroyed(activity: Activity) {
            createdCount--
            if (currentActivity?.get() == activity) {
                currentActivity?.clear()
            }
        }
    }

    fun addForegroundListener(callback: (Boolean) -> Unit) {
        foregroundListeners.add(callback)
    }

    fun removeForegroundListener(callback: (Boolean) -> Unit) {
        foregroundListeners.remove(callback)
    }

    fun register(application: Application) {
        // Removing first leaves one registration after repeated calls, so each event is counted
        // once.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }
}
