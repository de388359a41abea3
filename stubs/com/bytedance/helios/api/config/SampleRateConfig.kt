// Stands in for the Helios privacy SDK's sample rates: the global ones and the per-API and
// per-resource ones (normal, error, intercept).
package com.bytedance.helios.api.config

data class ApiSampleRateConfig(val apiIds: List<Int>, val normal: Double, val error: Double, val intercept: Double)

data class ResourceSampleRateConfig(val resourceId: String, val normal: Double, val error: Double, val intercept: Double)

data class SampleRateConfig(
    val enableMonitor: Boolean = true,
    val appOpsConfig: Double = 0.0,
    val autoStartConfig: Double = 0.0,
    val exceptionConfig: Double = 0.0,
    val exceptionAlogConfig: Double = 0.0,
    val localApmConfig: Double = 0.0,
    val defaultConfig: DefaultSampleRateConfig = DefaultSampleRateConfig(),
    val resourceConfigs: List<ResourceSampleRateConfig> = listOf(),
    val apiConfigs: List<ApiSampleRateConfig> = listOf()
)
