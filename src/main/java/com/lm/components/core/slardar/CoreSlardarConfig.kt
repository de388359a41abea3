/*
 * Holds APM settings: full frame-rate sampling, a report list and debug mode, all off or empty by
 * default.
 */
package com.lm.components.core.slardar

data class CoreSlardarConfig(
    // 是否开启全量帧率采集
    val enableFullFps: Boolean = false,
    // 上报列表
    val reportList: List<String> = listOf(),
    // 是否开启调试
    val enableDebug: Boolean = false
)
