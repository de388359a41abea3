package com.bytedance.helios.api.consumer

/**
 * @Description: 频率日志 {名称、调用次数、调用阈值、相关的所有API和对应调用次数}
 */
data class FrequencyLog(
    val name: String,
    val callCount: Int,
    val callThreshold: Int,
    val apiCallCountMap: MutableMap<String, Int> = mutableMapOf()
)
