/*
 * Mutable defaults that a RulerConfig constructor block adjusts before they are copied into the
 * config.
 */
package com.bytedance.rule

import android.content.Context
import com.bytedance.rule.service.Listener
import com.bytedance.rule.service.Logger
import com.bytedance.rule.service.NetConfig
import com.bytedance.rule.service.RuleCacheStrategy
import com.google.gson.JsonObject

class RulerConfigBuilder {
    @JvmField
    var logger: Logger? = null
    @JvmField
    var ruleSource: RuleCacheStrategy? = null
    @JvmField
    var netConfig: NetConfig? = null

    /**
     * Becomes Ruler's engine cache size through init.
     */
    @JvmField
    var poolSize: Int = 100

    @JvmField
    var enabled: Boolean = false
    @JvmField
    var logEnabled: Boolean = false
    @JvmField
    var engineReady: Boolean = false
    @JvmField
    var listener: Listener? = null

    @JvmField
    var statsEnabled: Boolean = false
    /**
     * The tracking, dump, monitor and default switches start true; every other flag starts false.
     */
    @JvmField
    var trackingEnabled: Boolean = true
    @JvmField
    var dumpEnabled: Boolean = true
    @JvmField
    var monitorEnabled: Boolean = true
    @JvmField
    var maxRetries: Int = 3
    @JvmField
    var context: Context? = null

    @JvmField
    var timeoutMs: Long? = null
    @JvmField
    var durationMs: Long? = null
    @JvmField
    var gson: JsonObject? = null
    @JvmField
    var defaultEnabled: Boolean = true

    companion object
}
