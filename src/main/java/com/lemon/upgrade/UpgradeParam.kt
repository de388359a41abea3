/*
 * Immutable setup for the upgrade flow: app identity and versions, device and install ids,
 * notification text, Wi-Fi rules, whether users may decline, popup limits, and optional logging
 * and task-posting hooks.
 */
package com.lemon.upgrade

import android.app.Application
import com.lemon.upgrade.model.PopupLimits

/**
 * 参数的数据类
 */
data class UpgradeParam(
    val application: Application,
    val aid: String,
    val channel: String,
    val versionName: String,
    val buildVersionName: String,
    val appName: String,
    val iUpgradeLog: UpgradeLog? = null,
    val iUpgradeTaskPoster: UpgradeTaskPoster? = null,
    val hostAbi: String = "",
    val serviceDeviceId: String,
    val installId: String? = null,
    val notificationTitle: String,
    val notificationIconUrl: String,
    val downloadNeedWifi: Boolean = true,
    val preDownloadNeedWifi: Boolean,
    val allowUserDecline: Boolean = true,
    val popupLimits: PopupLimits
) {
    /**
     * Declared in the body, not the constructor, so it is left out of equals, hashCode, copy and
     * toString.
     */
    val platform = "android"
    /**
     * Only logError has no default for its throwable argument, so callers must pass one, even if
     * null.
     */
    interface UpgradeLog {
        fun eventReport(eventName: String, params: Map<String, String>? = null)
        fun logInfo(subTag: String, msg: String, throwable: Throwable? = null)
        fun logError(subTag: String, msg: String, throwable: Throwable?)
        fun logDebug(subTag: String, msg: String, throwable: Throwable? = null)
        fun logException(subTag: String, throwable: Throwable)
    }
    interface UpgradeTaskPoster
}
