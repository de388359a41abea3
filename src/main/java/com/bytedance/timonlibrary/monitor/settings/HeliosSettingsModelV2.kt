/*
 * Holds the settings that Gson reads from JSON, with each key that is absent keeping the default
 * set here. toModelV1 gives an AbstractSettingsModel view that forwards each property to this
 * instance. That view's sampleRateConfig is built by makeSampleRate from sampleRateConfigV2 in the
 * SampleRateConfig shape. The view and the built sample-rate config are each created on first use
 * and cached, and nothing here clears them.
 */
package com.bytedance.timonlibrary.monitor.settings

import com.bytedance.helios.api.config.AbstractSettingsModel
import com.bytedance.helios.api.config.AnchorInfoModel
import com.bytedance.helios.api.config.ApiConfig
import com.bytedance.helios.api.config.ApiSampleRateConfig
import com.bytedance.helios.api.config.ApiStatisticsConfig
import com.bytedance.helios.api.config.BinderConfig
import com.bytedance.helios.api.config.CrpConfig
import com.bytedance.helios.api.config.CustomAnchorConfig
import com.bytedance.helios.api.config.FrequencyConfig
import com.bytedance.helios.api.config.ResourceSampleRateConfig
import com.bytedance.helios.api.config.RuleInfo
import com.bytedance.helios.api.config.SampleRateConfig
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

class HeliosSettingsModelV2 : AbstractSettingsModel() {

    @SerializedName("version")
    override val version: String = "default"
    @SerializedName("enabled")
    override val enabled: Boolean = true
    @SerializedName("alog_enabled")
    override val alogEnabled: Boolean = true
    @SerializedName("alog_duration")
    override val alogDuration: Long = TimeUnit.HOURS.toMillis(2)
    @SerializedName("api_time_out_duration")
    override val apiTimeOutDuration: Long = TimeUnit.SECONDS.toMillis(6)
    @SerializedName("anchor_configs")
    override val anchorConfigs: List<AnchorInfoModel> = listOf()
    @SerializedName("test_env_channels")
    override val testEnvChannels: List<String> = listOf()
    @SerializedName("rule_info_list")
    override val ruleInfoList: List<RuleInfo> = ArrayList()
    @SerializedName("frequency_configs")
    override val frequencyConfigs: List<FrequencyConfig> = listOf()
    @SerializedName("interested_appops")
    override val interestedAppOps: List<String> = listOf()
    @SerializedName("permission_check")
    override var permissionCheck: Boolean = false
        private set


    /**
     * The "sample_rate_config" key fills this V2 type; the V1-shaped config handed out by
     * toModelV1 comes from makeSampleRate, not from the property below.
     */
    @SerializedName("sample_rate_config")
    val sampleRateConfigV2 = SampleRateConfigV2()
    @Deprecated("kept for compatibility with old versions")
    override var sampleRateConfig: SampleRateConfig = SampleRateConfig()//兼容老版本

    /**
     * Default is 1000 milliseconds.
     */
    @SerializedName("background_freeze_duration")
    override val backgroundFreezeDuration: Long = 1000L
    @SerializedName("api_config")
    override val apiConfig: ApiConfig = ApiConfig()
    @SerializedName("crp_config")
    override val crpConfig: CrpConfig = CrpConfig()
    @SerializedName("appops_ignore_known_api")
    override var appOpsIgnoreKnownApi: Boolean = false
        private set
    @SerializedName("binder_config")
    override val binderConfig: BinderConfig = BinderConfig()
    @SerializedName("api_statistics")
    override val apiStatistics: ApiStatisticsConfig = ApiStatisticsConfig()
    @SerializedName("use_biz_user_region_switch")
    override val useBizUserRegionSwitch: Boolean = true
    @SerializedName("CustomAnchor")
    override val customAnchor: CustomAnchorConfig = CustomAnchorConfig()
    @SerializedName("engine_type")
    override val engineType: String = "rule_engine"
    @SerializedName("error_warning_types")
    override val errorWarningTypes: Set<String> = setOf("pair_not_close", "pair_delay_close", "CustomAnchor", "no_permission")


    //老的配置，用来动态创建配置
    @Expose(serialize = false, deserialize = false)
    private var tempSampleModelV1: AbstractSettingsModel? = null

    /**
     * Holds the SampleRateConfig built by makeSampleRate; once set it is returned on every call.
     */
    @Expose(serialize = false, deserialize = false)
    private var tempSampleRateConfig: SampleRateConfig? = null


    /**
     * The forwarding getters read this instance on every access, so they follow its current
     * fields, but sampleRateConfig stays fixed after its first build. Repeated calls return the
     * same object.
     */
    fun toModelV1(): AbstractSettingsModel {

        //缓存每次创建的对象
        if (tempSampleModelV1 == null) {
            tempSampleModelV1 = object : AbstractSettingsModel() {
                // A getter rather than a stored value, so the config is built on first access, not
                // when the view is created.
                override val sampleRateConfig: SampleRateConfig
                    get() = makeSampleRate()

                override val version: String get() = this@HeliosSettingsModelV2.version
                override val enabled: Boolean get() = this@HeliosSettingsModelV2.enabled
                override val alogEnabled: Boolean get() = this@HeliosSettingsModelV2.alogEnabled
                override val alogDuration: Long get() = this@HeliosSettingsModelV2.alogDuration
                override val apiTimeOutDuration: Long get() = this@HeliosSettingsModelV2.apiTimeOutDuration
                override val anchorConfigs: List<AnchorInfoModel> get() = this@HeliosSettingsModelV2.anchorConfigs
                override val testEnvChannels: List<String> get() = this@HeliosSettingsModelV2.testEnvChannels
                override val ruleInfoList: List<RuleInfo> get() = this@HeliosSettingsModelV2.ruleInfoList
                override val frequencyConfigs: List<FrequencyConfig> get() = this@HeliosSettingsModelV2.frequencyConfigs
                override val interestedAppOps: List<String> get() = this@HeliosSettingsModelV2.interestedAppOps
                override val permissionCheck: Boolean get() = this@HeliosSettingsModelV2.permissionCheck
                override val backgroundFreezeDuration: Long get() = this@HeliosSettingsModelV2.backgroundFreezeDuration
                override val apiConfig: ApiConfig get() = this@HeliosSettingsModelV2.apiConfig
                override val crpConfig: CrpConfig get() = this@HeliosSettingsModelV2.crpConfig
                override val appOpsIgnoreKnownApi: Boolean get() = this@HeliosSettingsModelV2.appOpsIgnoreKnownApi
                override val binderConfig: BinderConfig get() = this@HeliosSettingsModelV2.binderConfig
                override val apiStatistics: ApiStatisticsConfig get() = this@HeliosSettingsModelV2.apiStatistics
                override val useBizUserRegionSwitch: Boolean get() = this@HeliosSettingsModelV2.useBizUserRegionSwitch
                override val customAnchor: CustomAnchorConfig get() = this@HeliosSettingsModelV2.customAnchor
                override val engineType: String get() = this@HeliosSettingsModelV2.engineType
                override val errorWarningTypes: Set<String> get() = this@HeliosSettingsModelV2.errorWarningTypes
            }
        }
        return tempSampleModelV1!!
    }

    /**
     * Arguments are positional and must follow SampleRateConfig's constructor order, with the
     * resource list placed before the API list. The two lists are derived once, on the first call,
     * and the result is cached.
     */
    fun makeSampleRate(): SampleRateConfig {
        //动态生成最新采样率
        if (tempSampleRateConfig == null) {
            tempSampleRateConfig = SampleRateConfig(
                    sampleRateConfigV2.enableMonitor,
                    sampleRateConfigV2.appOpsConfig,
                    sampleRateConfigV2.autoStartConfig,
                    sampleRateConfigV2.exceptionConfig,
                    sampleRateConfigV2.exceptionAlogConfig,
                    sampleRateConfigV2.localAPMConfig,
                    sampleRateConfigV2.defaultLowPriorityConfig,
                    makeResourceSampleRateConfig(),
                    makeApiSampleRateConfig()
            )
        }
        return tempSampleRateConfig!!
    }

    /**
     * Turns each API key into an ApiSampleRateConfig with a one-element id list. Keys that don't
     * parse as Int, such as "abc", are dropped. Example: monitor_normal {"101":0.1} with
     * intercept_error {"101":1} gives ids [101] with 0.1, 0.0, 1.0.
     */
    private fun makeApiSampleRateConfig(): List<ApiSampleRateConfig> {
        val apiSampleList = ArrayList<ApiSampleRateConfig>()
        sampleRateConfigV2.apiHighPriorityConfigs.toLineFormat().entries.forEach {
            val key = it.key.toIntOrNull()
            if (key != null) {
                // Passes the rates in slot order: normal, error, intercept; any slot no source set
                // is 0.0.
                apiSampleList.add(ApiSampleRateConfig(listOf(key), it.value[0], it.value[1], it.value[2]))
            }
        }

        return apiSampleList
    }


    /**
     * Resource keys stay as strings, one ResourceSampleRateConfig per name, with rates in the same
     * slot order as the API list.
     */
    private fun makeResourceSampleRateConfig(): List<ResourceSampleRateConfig> {
        val resourceSampleCfg = ArrayList<ResourceSampleRateConfig>()

        val iterator = sampleRateConfigV2.resourceMediumPriorityConfigs.toLineFormat().entries.iterator()
        while (iterator.hasNext()) {
            val lineIt = iterator.next()
            // A name that is an empty string gets no entry.
            if (lineIt.key.isEmpty()) {
                continue
            }
            resourceSampleCfg.add(
                    ResourceSampleRateConfig(lineIt.key,
                            lineIt.value[0],
                            lineIt.value[1],
                            lineIt.value[2])
            )
        }
        return resourceSampleCfg
    }
}
