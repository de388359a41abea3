/*
 * Runs the push SDK setup for the core module. It marks the pre-init start time, lets the caller's
 * InitCallback fill a parameter map, then calls PushSdk.initialize with two objects: a
 * ComponentProvider that wraps the PreCoreConfig in small adapter objects, and a callback that
 * relays success and type to corePushConfig.pushCallback. After initialize returns, it reports a
 * wsp_core_init_step event, calls onComplete and records the pre-init end time.
 */
package com.lm.components.core.init

import com.bytedance.push.d.m
import com.lm.components.core.PreCoreConfig
import com.lm.components.init.InitCallback
import com.lm.components.core.info.InitCostReporter
import com.lm.components.core.push.CorePushConfigAdapter
import com.lm.components.core.push.CorePushReporter
import com.lm.components.core.push.NoopPushExtension
import com.lm.components.core.push.PushCredentialsProvider
import com.lm.components.core.push.PushLogAdapter
import com.lm.components.core.push.PushTaskExecutor
import com.lm.components.log.Logger2
import com.lm.components.push.PushSdk
import com.lm.components.push.config.PushKeyConfig
import com.lm.components.push.config.PushSettings
import com.lm.components.push.api.ComponentProvider
import com.lm.components.push.api.EventTracker
import com.lm.components.push.api.Logger2 as PushLogger
import com.lm.components.push.api.PushMonitor
import com.lm.components.push.api.PushReceiveHandler
import com.lm.components.push.api.PushThreadPool
import com.lm.components.report.ReportManager

/**
 * 推送初始化模块
 */
class PushInitializer {


    fun init(config: PreCoreConfig, callback: InitCallback?) {
        InitCostReporter.setPreInitStart(System.currentTimeMillis())
        val params = mutableMapOf<String, String>()
        // The callback is optional; with null, no parameters are filled and onComplete at the end
        // is skipped as well.
        callback?.fillParams(params)
        Logger2.info("yxcore-core", "initInternal PushInitTask preInit")
        PushSdk.initialize(
            config.application,
            object : ComponentProvider {
                // Each getter in this provider builds a fresh adapter on every call rather than
                // sharing one instance, and all of them read the same PreCoreConfig.
                override fun getKeyConfig(): PushKeyConfig {
                    return PushCredentialsProvider(config)
                }

                override fun getEventTracker(): EventTracker {
                    return CorePushReporter(config)
                }

                override fun getLogger(): PushLogger {
                    return PushLogAdapter()
                }

                override fun getSettings(): PushSettings {
                    return CorePushConfigAdapter(config)
                }

                override fun getMonitor(): PushMonitor {
                    return NoopPushExtension()
                }

                override fun getThreadManager(): PushThreadPool {
                    return PushTaskExecutor()
                }

                // Returns null unless the app set pushReceiveHandler, since that field defaults to
                // null in CorePushConfig.
                override fun getReceiveHandler(): PushReceiveHandler? {
                    return config.corePushConfig.pushReceiveHandler
                }
            },
            object : m {
                override fun a(isSuccess: Boolean, type: Int) {
                    Logger2.info(
                        "yxcore-core",
                        "yxcore-yxpush PushInitTask onRegisterResult = success：$isSuccess, type: $type"
                    )
                    //向外抛出注册结果，方便外部处理
                    config.corePushConfig.pushCallback.onResult(isSuccess, type)
                }
            })
        ReportManager.reportEventStringMap(
            "wsp_core_init_step",
            mapOf("step" to "yx_push_init")
        )
        // The start and end times bracket the whole method, so the recorded span includes
        // initialize and the step report.
        callback?.onComplete()
        InitCostReporter.setPreInitEnd(System.currentTimeMillis())
    }
}
