/*
 * Registers one set of activity lifecycle callbacks on the application. When an account host
 * activity is created, these callbacks give it a white status bar, and they report page entry and
 * exit for every activity.
 */
package com.bytedance.heycan

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Bundle
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.heycan.homepage.MainActivity
import com.bytedance.heycan.ui.util.applyStatusBarStyle
import com.bytedance.heycan.util.report.ReportManager

object ActivityLifecycleRegistrar {
    fun registerActivityCallbacks(application: HeycanApplication) {
        application.registerActivityLifecycleCallbacks(LifecycleCallbacks())
    }

    private class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity is XAccountHostActivity) {
                applyStatusBarStyle(activity, Color.WHITE)
            }
            // The same toString() value goes to exitPage on destroy, so both reports for one
            // activity instance carry the same key.
            ReportManager.enterPage(activity.toString())
        }

        override fun onActivityStarted(activity: Activity) { }
        override fun onActivityResumed(activity: Activity) { }
        override fun onActivityPaused(activity: Activity) { }
        override fun onActivityStopped(activity: Activity) { }
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }

        override fun onActivityDestroyed(activity: Activity) {
            ReportManager.exitPage(activity.toString())

            if (activity is MainActivity) {

            }
        }
    }
}
