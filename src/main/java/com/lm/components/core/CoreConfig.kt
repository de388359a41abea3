package com.lm.components.core

import android.app.Application
import com.lm.components.core.info.AppInfo
import com.lm.components.core.network.NetworkConfig
import com.lm.components.core.npth.CoreNpthConfig
import com.lm.components.core.config.CoreReportConfig
import com.lm.components.core.push.CorePushConfig
import com.lm.components.core.report.ALogConfig
import com.lm.components.core.settings.CoreSettingsConfig
import com.lm.components.core.slardar.CoreSlardarConfig

/**
 * 核心模块配置
 */
data class CoreConfig(
    val preCoreConfig: PreCoreConfig,
    val language: String = preCoreConfig.language,
    val location: String = preCoreConfig.location,
    val releaseBuild: String = "",
    val manifestVersionCode: String = AppInfo.instance.getAppVersionCode(),
    val platform: String = AppInfo.instance.getPlaceholderVersion(),
    val systemVersion: String = AppInfo.instance.getSdkVersion(),
    val uniquePseudoID: String = AppInfo.instance.getDeviceId(),
    val deviceId: String = AppInfo.instance.getDeviceId(),
    val ssId: String = "",
    val gpuRender: String = AppInfo.instance.getGpuRenderer(),
    val commonParamsJson: String = "{}",
    val coreSettingsConfig: CoreSettingsConfig,// 设置配置
    val coreALogConfig: ALogConfig,// 日志配置
    val coreSlardarConfig: CoreSlardarConfig,// Slardar配置
    val coreNpthConfig: CoreNpthConfig,// Npth配置
    val coreReportConfig: CoreReportConfig,// 上报配置
    val coreNetWorkConfig: NetworkConfig,// 网络配置
) {
    /**
     * These body properties are outside equals, hashCode, toString and copy; copy() rebuilds them
     * from preCoreConfig, dropping any reassignment. Defaults: uniquePseudoID and deviceId share
     * one device id, releaseBuild and ssId are empty, and commonParamsJson is an empty JSON
     * object.
     */
    var enabled: Boolean = preCoreConfig.debug
    var application : Application = preCoreConfig.application
    var appId = preCoreConfig.appId
    var appName = preCoreConfig.appName
    var versionName: String = preCoreConfig.appChineseName
    var channel = preCoreConfig.channelName
    var region: String = preCoreConfig.updateVersionCode
    var domain : String = preCoreConfig.clientVersion
    var serverUrl: String = preCoreConfig.versionCode
    var installId: String = preCoreConfig.versionName
    var debugMode: Boolean = preCoreConfig.isOversea
    var hookConfig: CorePushConfig = preCoreConfig.corePushConfig
}
