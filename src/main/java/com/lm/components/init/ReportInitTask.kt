/*
 * Initialises the report component with app identity, process, tourist-mode and shared-storage
 * options from the core config, with the callback's extra params carried in a Bundle. After init
 * it registers an activity lifecycle observer on the application, so created, resumed and paused
 * activities are forwarded to ReportManager. The callback and latch are notified on the calling
 * thread once init and registration are done.
 */
package com.lm.components.init

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lm.components.core.CoreConfig
import com.lm.components.core.CoreManager
import com.lm.components.core.config.LogAdapter
import com.lm.components.core.info.InitCostReporter
import com.lm.components.log.Logger2
import com.lm.components.network.client.NetworkClient
import com.lm.components.report.ReportConfig
import com.lm.components.report.ReportManager
import java.util.concurrent.CountDownLatch

internal class ReportInitTask {

    /**
     * 初始化 Report
     */
    fun run(
        config: CoreConfig,
        callback: InitCallback?,
        latch: CountDownLatch
    ) {
        InitCostReporter.setReportStart(System.currentTimeMillis())
        val commonParams = mutableMapOf<String, String>()
        callback?.fillParams(commonParams)
        // Each extra param is copied into the Bundle as a string; keys cannot repeat because they
        // come from a map.
        val params = Bundle()
        for (entry in commonParams.entries) {
            params.putString(entry.key, entry.value)
        }

        // Positional arguments: appChineseName, versionName, versionCode, manifestVersionCode and
        // updateVersionCode sit next to each other. Swapping any of them still compiles.
        val reportConfig = ReportConfig(
            config.debug,
            config.application,
            CoreManager.isMainProcess,
            config.appId,
            config.appName,
            config.appChineseName,
            config.versionName,
            config.versionCode,
            config.manifestVersionCode,
            config.updateVersionCode,
            config.channel,
            params,
            config.deviceId,
            config.coreReportConfig.isTouristMode,
            config.coreReportConfig.adjustTerminate,
            config.coreReportConfig.needSharedStorage,
            config.coreReportConfig.deleteSharedStorage
        )

        Logger2.info(
            "yxcore-core",
            "initInternal ReportInitTask init"
        )
        // Init runs before the lifecycle observer is registered. The observer also checks
        // isInitialized, so events are dropped while it is false.
        ReportManager.init(
            reportConfig,
            NetworkClient(),
            LogAdapter()
        )

        ReportManager.reportEventStringMap(
            "wsp_core_init_step",
            mapOf("step" to "yx_report_init")
        )
        // Requires the context held by the built config to be an Application; any other context
        // makes this cast throw ClassCastException.
        registerActivityCallbacks(reportConfig.context as Application)
        callback?.onComplete()
        latch.countDown()
        InitCostReporter.setReportEnd(System.currentTimeMillis())
    }

    /**
     * Each call registers a new observer, so running this task twice would forward every forwarded
     * event twice.
     */
    private fun registerActivityCallbacks(application: Application) {
        val lifecycleCallbacks = ReportLifecycleCallbacks()
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Activity生命周期回调处理器，用于监听Activity的生命周期事件并报告给ReportManager
     */
    private class ReportLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        /**
         * Events that arrive before ReportManager is initialised are dropped, not queued; a newly
         * created activity starts reporting.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (!ReportManager.isInitialized) return

            ReportManager.startReporting(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            if (!ReportManager.isInitialized) return

            ReportManager.onResume(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (!ReportManager.isInitialized) return

            ReportManager.onPause(activity)
        }

        /**
         * Started, stopped, saved-state and destroyed events are not forwarded to ReportManager.
         */
        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            // Activity保存实例状态时回调
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Activity销毁时回调
        }

        override fun onActivityStarted(activity: Activity) {
        }
    }
}
