package com.lemon.upgrade.model

/**
 * 更新弹窗的参数组
 */
data class DialogParams(
    val title: String,
    val updateVersion: String,
    val updateContent: String,
    val versionName: String,
    val forceUpdate: Boolean,
    val availableFile: Boolean,
    val scene: String,
    val fromUser: Boolean,
    val allowUserDecline: Boolean,
    val popupLimits: PopupLimits
)
