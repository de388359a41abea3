/*
 * Holds the settings the core module is set up with, built from a PreCoreConfig plus one config
 * per subsystem. Language and location default to the PreCoreConfig values. Version and device
 * fields default to AppInfo lookups made at construction, and uniquePseudoID and deviceId both
 * come from getDeviceId. The class body copies the remaining PreCoreConfig fields into mutable
 * properties.
 */
package com.lm.components.core

import android.app.Application
import com.lm.components.core.info.AppInfo
import com.lm.components.core.network.CoreNetWorkConfig
import com.lm.components.core.npth.CoreNpthConfig
import com.lm.components.core.config.CoreReportConfig
import com.lm.components.core.push.CorePushConfig
import com.lm.components.core.report.CoreALogConfig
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
    val manifestVersionCode: String = AppInfo.getAppVersionCode(),
    val platform: String = AppInfo.getPlaceholderVersion(),
    val systemVersion: String = AppInfo.getSdkVersion(),
    val uniquePseudoID: String = AppInfo.getDeviceId(),
    val deviceId: String = AppInfo.getDeviceId(),
    val ssId: String = "",
    val gpuRender: String = AppInfo.getGpuRenderer(),
    val commonParamsJson: String = "{}",
    val coreSettingsConfig: CoreSettingsConfig,// 设置配置
    val coreALogConfig: CoreALogConfig,// 日志配置
    val coreSlardarConfig: CoreSlardarConfig,// Slardar配置
    val coreNpthConfig: CoreNpthConfig,// Npth配置
    val coreReportConfig: CoreReportConfig,// 上报配置
    val coreNetWorkConfig: CoreNetWorkConfig,// 网络配置
) {
    /**
     * These are declared in the body, so the data class leaves them out of equals, hashCode,
     * toString and componentN. copy() rebuilds them from preCoreConfig, dropping any value
     * assigned afterwards; for example, debug set to true on an instance whose preCoreConfig.debug
     * is false becomes false again in the copy.
     */
    var debug: Boolean = preCoreConfig.debug
    var application : Application = preCoreConfig.application
    var appId = preCoreConfig.appId
    var appName = preCoreConfig.appName
    var appChineseName: String = preCoreConfig.appChineseName
    var channel = preCoreConfig.channelName
    var updateVersionCode: String = preCoreConfig.updateVersionCode
    var clientVersion: String = preCoreConfig.clientVersion
    var versionCode: String = preCoreConfig.versionCode
    var versionName: String = preCoreConfig.versionName
    var isOversea: Boolean = preCoreConfig.isOversea
    var corePushConfig: CorePushConfig = preCoreConfig.corePushConfig
}
