package com.lemon.upgrade.model

/**
 * 下载需要用到的参数
 */
data class DownloadParams(
    val url: String,
    val fileName: String,
    val md5: String?,
    val savePath: String,
    val showNotification: Boolean,
    val notificationTitle: String,
    val iconUrl: String,
    val needWifi: Boolean
)
