/*
 * Immutable monitor sampling settings mapped from JSON keys. They hold a master switch, a Double
 * rate for each reporting category, and nested low-, medium- and high-priority configs.
 */
package com.bytedance.timonlibrary.monitor.settings

import com.bytedance.helios.api.config.DefaultSampleRateConfig
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson can use, and keys
 * missing from the JSON keep these values (for example appOpsConfig 0.00001, exceptionConfig 0.1).
 */
data class SampleRateConfigV2(
    @SerializedName("enable_monitor")
    val enableMonitor: Boolean = true,
    @SerializedName("app_ops_config")
    val appOpsConfig: Double = 0.00001,
    @SerializedName("auto_start_config")
    val autoStartConfig: Double = 0.0001,
    @SerializedName("exception_config")
    val exceptionConfig: Double = 0.1,
    @SerializedName("exception_alog_config")
    val exceptionAlogConfig: Double = 0.1,
    @SerializedName("local_apm_config")
    val localAPMConfig: Double = 0.001,
    @SerializedName("default_low_priority_config")
    val defaultLowPriorityConfig: DefaultSampleRateConfig = DefaultSampleRateConfig(),
    @SerializedName("resource_medium_priority_configs")
    val resourceMediumPriorityConfigs: CustomSampleRateConfig = CustomSampleRateConfig(),
    @SerializedName("api_high_priority_configs")
    val apiHighPriorityConfigs: CustomSampleRateConfig = CustomSampleRateConfig()
)
