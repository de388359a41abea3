/*
 * Push configuration contract extending b_2: implementers must supply the channel, host, receiver
 * class, debug, badge and delay values, while the remaining settings have defaults.
 */
package com.lm.components.push.config

import com.ss.android.pushmanager.b_2

interface PushSettings: b_2 {

    fun setPushEnabled(enabled: Boolean)
    fun isSoundEnabled(): Boolean
    fun getBadgeCount(): Int
    fun getPushChannelId(): String
    fun getPushChannelName(): String
    fun isDebugMode(): Boolean
    fun getChannelId(): String
    fun getChannelName(): String
    fun getReceiverClass(): Class<*>
    fun getNotificationOpenUrl(): String
    fun getHost(): String
    fun getPushDelayTime(): Long

    /**
     * Defaults leave every optional flag off except isEnableSelfPush, which is on; strings default
     * to empty and numbers to zero, so implementers override only what differs.
     */
    fun isReportLatestToken(): Boolean = false
    fun isEnableAutoStart(): Boolean = false
    fun isEnableBadge(): Boolean = false
    fun isMiuiRedirect(): Boolean = false
    fun isEnableSelfPush(): Boolean = true
    fun isCheckSignature(): Boolean = false
    fun getPushTitle(): String = ""
    fun getPushPriority(): Int = 0
    fun getOpenUrlScheme(): String = ""
    fun getUmengPushAppKey(): String = ""
    fun getOppoPushAppKeyInt(): Int = 0
}
