/*
 * Read-only settings for Ruler.init. They are built by running a caller-supplied block on a fresh
 * RulerConfigBuilder and copying every builder field into the matching field here.
 */
package com.bytedance.rule

import android.content.Context
import com.bytedance.rule.service.Listener
import com.bytedance.rule.service.Logger
import com.bytedance.rule.service.NetConfig
import com.bytedance.rule.service.RuleCacheStrategy
import com.google.gson.JsonObject

/**
 * config for Ruler
 */
class RulerConfig internal constructor(initBlock: RulerConfigBuilder.() -> Unit) {
    @JvmField
    val logger: Logger?
    @JvmField
    val ruleSource: RuleCacheStrategy?
    @JvmField
    val netConfig: NetConfig?

    @JvmField
    val poolSize: Int
    @JvmField
    val enabled: Boolean
    @JvmField
    val logEnabled: Boolean
    @JvmField
    val engineReady: Boolean
    @JvmField
    val listener: Listener?
    /**
     * SDK performance data collection switch
     */
    @JvmField
    val statsEnabled: Boolean
    /**
     * Ruler.init uses this value as its thread count for metrics and the thread policy.
     */
    @JvmField
    val maxRetries: Int

    @JvmField
    val trackingEnabled: Boolean
    @JvmField
    val dumpEnabled: Boolean
    @JvmField
    val monitorEnabled: Boolean
    @JvmField
    val context: Context?

    @JvmField
    val timeoutMs: Long?
    @JvmField
    val durationMs: Long?
    @JvmField
    val gson: JsonObject?
    @JvmField
    val defaultEnabled: Boolean

    /**
     * The builder is created here and never handed out, so no later change can reach this config.
     * Fields the block leaves alone keep the builder defaults, such as poolSize 100 and maxRetries
     * 3.
     */
    init {
        val builder = RulerConfigBuilder()
        builder.initBlock()
        logger = builder.logger
        ruleSource = builder.ruleSource
        netConfig = builder.netConfig
        poolSize = builder.poolSize
        enabled = builder.enabled
        logEnabled = builder.logEnabled
        engineReady = builder.engineReady
        listener = builder.listener
        statsEnabled = builder.statsEnabled
        maxRetries = builder.maxRetries
        trackingEnabled = builder.trackingEnabled
        dumpEnabled = builder.dumpEnabled
        monitorEnabled = builder.monitorEnabled
        context = builder.context
        timeoutMs = builder.timeoutMs
        durationMs = builder.durationMs
        gson = builder.gson
        defaultEnabled = builder.defaultEnabled
    }
}
