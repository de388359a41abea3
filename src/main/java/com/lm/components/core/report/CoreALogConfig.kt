package com.lm.components.core.report

/**
 * a-log 配置
 */
data class CoreALogConfig(
    val debugLog: Boolean = false,
    val maxDirSize: Int? = null,
    val perSize: Int? = null
)
