package com.lm.components.apm

/**
 * ApmParamsAdapter reads these on every call, so changes made after start are seen.
 */
interface DynamicParams {
    val params: Map<String, String>
    val aid: Long
    val deviceId: String
}
