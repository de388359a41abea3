package com.lm.components.core.npth

/**
 * Npth配置
 */
data class CoreNpthConfig(
    val openNpthCrashCreator: Boolean = false
)
