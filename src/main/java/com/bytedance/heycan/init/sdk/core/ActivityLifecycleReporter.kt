/*
 * Forwards activity create, resume and pause events to ReportManager and ignores the other
 * lifecycle callbacks. When ReportManager is not yet initialized, each call re-posts itself and
 * checks again every second with no limit. Events raised before the reporter is ready are
 * therefore delivered later instead of dropped.
 */
package com.bytedance.heycan.init.sdk.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.lm.components.report.ReportManager

/**
 * Activity 生命周期埋点
 */
class ActivityLifecycleReporter : Application.ActivityLifecycleCallbacks {
    /**
     * Bound to the main looper, so every delayed retry runs on the main thread whatever thread
     * made the first call.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        reportCreate(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        reportResume(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        reportPause(activity)
    }

    // 上报组件未初始化时，1 秒后重试
    fun reportCreate(context: Context) {
        if (ReportManager.isInitialized) {
            ReportManager.startReporting(context)
        } else {
            // The lambda keeps a reference to the context until ReportManager becomes initialized.
            handler.postDelayed({
                reportCreate(context)
            }, 1000)
        }
    }

    fun reportResume(context: Context) {
        if (ReportManager.isInitialized) {
            ReportManager.onResume(context)
        } else {
            handler.postDelayed({
                reportResume(context)
            }, 1000)
        }
    }

    fun reportPause(context: Context) {
        if (ReportManager.isInitialized) {
            ReportManager.onPause(context)
        } else {
            handler.postDelayed({
                reportPause(context)
            }, 1000)
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
