/*
 * Holds report settings with defaults: tourist mode off, terminate adjustment on, shared storage
 * not needed and deleted.
 */
package com.lm.components.core.config

data class CoreReportConfig(
    // 是否为游客模式
    val isTouristMode: Boolean = false,
    val adjustTerminate: Boolean = true,
    // 是否需要共享存储
    val needSharedStorage: Boolean = false,
    // 是否删除共享存储
    val deleteSharedStorage: Boolean = true

)
