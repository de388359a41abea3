package com.lm.components.core.push

import com.lm.components.push.api.PushEventListener
import com.lm.components.push.api.PushReceiveHandler

/**
 * 推送配置
 */
data class CorePushConfig(
    //推送任务是否执行初始化
    val isInitEnable: Boolean = true,

    // ==============push============
    // 当前频道标识
    val pushChannelId: String,
    // 当前频道名称
    val pushChannelName: String,
    // 本地推送消息处理类
    val notificationClass: Class<*>,
    // 点击推送时候的用于业务标识跳转url
    val openUrlScheme: String,
    // app scheme
    val appScheme: String,
    // 域名
    val withHost: String,
    // 推送延迟时间
    val pushDelayTime: Long,
    // 小米推送appId
    val miPushAppId: String,
    // 小米推送appKey
    val miPushAppKey: String,
    // Oppo推送appKey
    val oppoPushAppKey: String,
    // Oppo推送appSecret
    val oppoPushAppSecret: String,
    // 友盟推送appKey
    val umengPushAppKey: String,
    // 友盟推送appSecret
    val umengPushAppSecret: String,
    // 魅族推送appId
    val meizuPushAppId: String,
    // 魅族推送appKey
    val meizuPushAppKey: String,
    //推送回调
    val pushCallback: PushEventListener,
    val pushReceiveHandler: PushReceiveHandler? = null
)
