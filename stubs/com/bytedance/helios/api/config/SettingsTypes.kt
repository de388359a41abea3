// Stands in for the Helios privacy SDK's config entries that the settings model holds.
package com.bytedance.helios.api.config

class AnchorInfoModel
class RuleInfo(val name: String = "", val apiIds: List<Int> = emptyList())
class FrequencyConfig
class ApiConfig
class CrpConfig
class BinderConfig
class ApiStatisticsConfig
class CustomAnchorConfig
class DefaultSampleRateConfig
class ApiInfo
