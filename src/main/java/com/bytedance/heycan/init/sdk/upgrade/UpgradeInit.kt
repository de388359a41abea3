/*
 * Sets up the upgrade library once per process and drives its popup check. init builds an
 * UpgradeParam from app info and device ids, routing the library's logging and events to the app's
 * logger and analytics. checkUpdate needs init to have run, then asks the library to show a popup
 * through a fresh UpgradeHandler and retries on the main thread after a failed attempt.
 */
package com.bytedance.heycan.init.sdk.upgrade

import android.app.Application
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.bytedance.heycan.R
import com.bytedance.heycan.delegate.AnalyticsReporter
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.util.thread.MainThreadUtils
import com.lemon.upgrade.UpgradeController
import com.lemon.upgrade.UpgradeParam
import com.lemon.upgrade.model.PopupLimits
import com.lm.components.report.ReportManager

/**
 * 升级框架初始化
 */
object UpgradeInit {

    /**
     * Guarded by the synchronized init so concurrent callers initialize only once.
     */
    private var initialized = false
    /**
     * One counter shared by every caller, whatever the scene or activity.
     */
    private var updateRetryCount : Int = 0

    @Synchronized
    fun init(application: Application) {
        if (initialized) return

        val config = buildUpgradeConfig(application)

        UpgradeController.initialize(config, null, true)
        initialized = true
    }

    private fun buildUpgradeConfig(
        application: Application
    ): UpgradeParam {
        val channel = AppInfo.appChannel
        return UpgradeParam(
            application = application,
            aid = AppInfo.getBuildCode().toString(),
            channel = channel,
            versionName = AppInfo.getVersionName(),
            buildVersionName = AppInfo.getFullVersionName(),
            appName = AppInfo.getUserType(),
            iUpgradeLog = object : UpgradeParam.UpgradeLog {
                override fun logInfo(tag: String, msg: String, e: Throwable?) {
                    AppLogger.logDebug(tag, msg)
                }

                override fun logError(tag: String, msg: String, e: Throwable?) {
                    AppLogger.logError(tag, msg, e)
                }

                override fun eventReport(event: String, eventMap: Map<String, String>?) {
                    AnalyticsReporter.reportEvent(event, eventMap)
                }

                override fun logDebug(tag: String, msg: String, e: Throwable?) {
                    AppLogger.logWarning(tag, msg)
                }

                override fun logException(msg: String, e: Throwable) {
                    // do nothing
                }
            },
            hostAbi = if(Build.SUPPORTED_64_BIT_ABIS.isNullOrEmpty()) "armeabi-v7a" else "arm64-v8a",
            serviceDeviceId = ReportManager.getDeviceInfoSecondary().getDeviceId() ?: "",
            installId = ReportManager.getDeviceInfoSecondary().getInstallId() ?: "",
            notificationTitle = application.getString(R.string.upgrade_notification_title),
            notificationIconUrl = "",
            preDownloadNeedWifi = true,
            popupLimits = PopupLimits(4, 2)
        )
    }

    /**
     * 检查更新
     */
    fun checkUpdate(activity: FragmentActivity, scene: String) {
        // A destroyed activity ends the retry chain but leaves the counter at its current value.
        if (activity.isDestroyed) return

        // 兜底机制：重试次数超过5次则不再重试
        if (updateRetryCount > 5) {
            updateRetryCount = 0
            return
        }
        // A new handler is made on each attempt, bound to this activity's fragment manager.
        if (UpgradeController.tryPopup(activity, UpgradeHandler(activity.supportFragmentManager), scene)) {
            updateRetryCount = 0
            AppLogger.logDebug("UpgradeInit", "check update success")
        } else {
            updateRetryCount += 1
            AppLogger.logDebug("UpgradeInit", "check update failed, updateCount: $updateRetryCount")
            // Each retry runs 2000 ms later and holds a reference to the activity until it runs.
            MainThreadUtils.postDelayedOnMainThread(2000L) {
                checkUpdate(activity, scene)
            }
        }
    }
}
