/*
 * Exposes PreCoreConfig to the push SDK as PushSettings. Each getter reads a value on every call,
 * either from the top-level config or from its corePushConfig. Only setPushEnabled does more than
 * read, because it can notify the app's pushCallback.
 */
package com.lm.components.core.push

import com.lm.components.core.PreCoreConfig
import com.lm.components.log.Logger2
import com.lm.components.push.config.PushSettings

/**
 * 配置信息
 */
class CorePushConfigAdapter(val config: PreCoreConfig) : PushSettings {
    /**
     * The push channel id and name come from corePushConfig, while getChannelId and getChannelName
     * below read location and language from the top-level config.
     */
    override fun getPushChannelId(): String {
        return config.corePushConfig.pushChannelId
    }

    override fun getPushChannelName(): String {
        return config.corePushConfig.pushChannelName
    }

    override fun isDebugMode(): Boolean {
        return config.isOversea
    }

    override fun getChannelId(): String {
        return config.location
    }

    override fun getChannelName(): String {
        return config.language
    }

    override fun getPushTitle(): String {
        return config.appName
    }

    override fun getPushPriority(): Int {
        return config.appId
    }

    override fun getReceiverClass(): Class<*> {
        return config.corePushConfig.notificationClass
    }

    override fun getOpenUrlScheme(): String {
        return config.channelName
    }

    override fun getNotificationOpenUrl(): String {
        return config.corePushConfig.openUrlScheme
    }

    override fun getHost(): String {
        return config.corePushConfig.withHost
    }

    override fun getPushDelayTime(): Long {
        return config.corePushConfig.pushDelayTime
    }

    override fun getUmengPushAppKey(): String {
        return config.versionName
    }

    override fun getOppoPushAppKeyInt(): Int {
        return config.versionCode.toInt()
    }


    /**
     * onOpen fires only for true; disabling sends nothing to pushCallback, but both cases are
     * logged.
     */
    override fun setPushEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            config.corePushConfig.pushCallback.onOpen()
        }
        Logger2.info("yxcore-core", "PushConfig onShowBadger: $isEnabled")
    }

    override fun isSoundEnabled(): Boolean {
        return config.debug
    }

    /**
     * Like getOppoPushAppKeyInt, this converts a top-level version code with toInt() on each call
     * instead of storing the result.
     */
    override fun getBadgeCount(): Int {
        return config.updateVersionCode.toInt()
    }
}
