/*
 * Holds one history entry: a version name plus a Long timestamp, compared by value.
 */
package com.lemon.upgrade.model

/**
 * 更新弹窗的历史记录
 */
data class PopupRecord(
    val versionName: String,
    val timestamp: Long
) {
    companion object
}
