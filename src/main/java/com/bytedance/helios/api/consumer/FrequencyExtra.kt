package com.bytedance.helios.api.consumer

/**
 * @Description: Frequency extra info
 */
data class FrequencyExtra(
    var frequencyNames: MutableSet<String> = mutableSetOf(),
    var frequencyLogs: MutableSet<FrequencyLog> = mutableSetOf()
)
