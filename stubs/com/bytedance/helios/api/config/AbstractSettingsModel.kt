// Stands in for the Helios privacy SDK's settings model: the switches and configs it reads.
package com.bytedance.helios.api.config

/**
 * Leaves every setting abstract for a subclass to supply, and its toString prints only the
 * version, enabled flag, engine type and sample rates.
 */
abstract class AbstractSettingsModel {
    abstract val version: String
    abstract val enabled: Boolean
    abstract val alogEnabled: Boolean
    abstract val alogDuration: Long
    abstract val apiTimeOutDuration: Long
    abstract val anchorConfigs: List<AnchorInfoModel>
    abstract val testEnvChannels: List<String>
    abstract val ruleInfoList: List<RuleInfo>
    abstract val frequencyConfigs: List<FrequencyConfig>
    abstract val interestedAppOps: List<String>
    abstract val permissionCheck: Boolean
    abstract val sampleRateConfig: SampleRateConfig
    abstract val backgroundFreezeDuration: Long
    abstract val apiConfig: ApiConfig
    abstract val crpConfig: CrpConfig
    abstract val appOpsIgnoreKnownApi: Boolean
    abstract val binderConfig: BinderConfig
    abstract val apiStatistics: ApiStatisticsConfig
    abstract val useBizUserRegionSwitch: Boolean
    abstract val customAnchor: CustomAnchorConfig
    abstract val engineType: String
    abstract val errorWarningTypes: Set<String>

    override fun toString(): String =
        "version:$version|enabled:$enabled|engine:$engineType|sampleRate:$sampleRateConfig"
}
