/*
 * Carries the settings for CoreManager.preInit. The caller must supply application, appId,
 * isOversea and corePushConfig; every other field has a default.
 */
package com.lm.components.core

import android.app.Application
import com.lm.components.core.info.AppInfo
import com.lm.components.core.push.CorePushConfig

/**
 * A default that calls AppInfo is evaluated when an instance is built without that argument, so
 * the stored value reflects AppInfo at construction and not at later reads.
 */
data class PreCoreConfig(
    /**
     * 是否是debug包
     */
    val debug: Boolean = false,
    /**
     * Application
     */
    val application: Application,

    /**
     * app id
     */
    val appId: Int,

    /**
     * app名字
     */
    val appName: String = "",
    /**
     * 中文名
     */
    val appChineseName:String = AppInfo.getAppName() ,

    /**
     * app渠道
     */
    val channelName: String = "",

    /**
     * 语言
     */
    val language: String =  AppInfo.getLanguage(),

    /**
     * 国家
     */
    val location: String = AppInfo.getCountry(),

    /**
     * 是否是国外版本（true:国外版本。false:国内版）
     */
    val isOversea: Boolean,

    /**
     * 更新版本，默认为空
     */
    val updateVersionCode: String = "",

    //-----------以下值默认实时获取，可手动传入-----------
    /**
    * 客户端版本
    * 默认为AppInfo.getVersionNumber
    */
    val clientVersion: String = AppInfo.getVersionNumber(),

    /**
     * 内部版本号
     */
    val versionCode: String = AppInfo.getAppVersionCode(),

    /**
     * VersionName : 显示版本名
     */
    val versionName: String = AppInfo.getAppVersionName(),

    /**
     * 推送配置
     */
    val corePushConfig: CorePushConfig
)
