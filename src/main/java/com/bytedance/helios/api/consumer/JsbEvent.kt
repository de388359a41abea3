package com.bytedance.helios.api.consumer

/**
 * 上报Jsb调用数据
 */
data class JsbEvent(
        var url: String = "",
        var moduleName: String = "",
        var methodName: String = "",
        var timestamp: Long = System.currentTimeMillis()
) : Event
