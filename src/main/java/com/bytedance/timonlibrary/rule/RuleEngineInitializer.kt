/*
 * Configures the Ruler rule engine from the rule_engine_config entry in ConfigStore and keeps part
 * of it in step with later config changes. setup first starts AppStateMonitor. It then passes
 * Ruler a RulerConfig built from that entry and the bridge objects, and registers the strategy
 * providers. Last, it adds a ConfigStore observer that re-applies the cache size, reporting and
 * thread count whenever observers are notified, for example by TimonSdk.reset.
 */
package com.bytedance.timonlibrary.rule

import android.content.Context
import android.util.Log
import com.bytedance.rule.Ruler
import com.bytedance.rule.RulerConfig
import com.bytedance.timonlibrary.core.ConfigStore
import com.bytedance.timonlibrary.appstate.AppStateMonitor
import com.bytedance.timonlibrary.bridge.EventBridge
import com.bytedance.timonlibrary.bridge.LogBridge
import com.bytedance.timonlibrary.bridge.MonitorBridge
import com.bytedance.timonlibrary.bridge.StorageBridgeFactory
import com.bytedance.timonlibrary.strategy.StrategyProviderRegistrar

/**
 * Rule engine initialization.
 */
object RuleEngineInitializer {

    fun setup(application: Context) {
        AppStateMonitor.init()
        // Each setting reads one key; a missing config or key leaves the inline default, so with
        // no config the engine is enabled and poolSize is 100, while timeoutMs, durationMs and
        // gson stay null.
        Ruler.init(RulerConfig {
            // An exception from any read, such as a key of the wrong JSON type, is swallowed, and
            // the assignments after it are not made.
            try {
                val ruleConfig = ConfigStore.getConfigValue("rule_engine_config")
                logger = LogBridge
                netConfig = EventBridge
                listener = MonitorBridge
                logEnabled = false
                enabled = ruleConfig?.get("enable_rule_engine")?.asBoolean ?: true
                statsEnabled = ruleConfig?.get("enable_app_log")?.asBoolean ?: false
                trackingEnabled = ruleConfig?.get("enable_precache_cel")?.asBoolean ?: true
                timeoutMs = ruleConfig?.get("main_thread_lock_time")?.asLong
                durationMs = ruleConfig?.get("sync_cache_delay")?.asLong
                gson = ruleConfig?.get("global_sample_rate")?.asJsonObject
                defaultEnabled = ruleConfig?.get("enable_disk_cache")?.asBoolean ?: true
                dumpEnabled = ruleConfig?.get("enable_strategy_select_cache")?.asBoolean ?: true
                monitorEnabled = ruleConfig?.get("enable_simplify_set_select")?.asBoolean ?: true
                poolSize = ruleConfig?.get("expression_cache_size")?.asInt ?: 100
                ruleSource = StorageBridgeFactory()
                maxRetries = ruleConfig?.get("log_level")?.asInt ?: 3
                context = application.applicationContext
            } catch (t: Throwable) {
            }
        })
        StrategyProviderRegistrar.register(application)
        // The observer is an anonymous () -> Unit whose invoke delegates to run.
        ConfigStore.addObserver(
            object : () -> Unit{
                override fun invoke() {
                    run()
                }
                private fun run() {
                    try {
                        // Only these three settings are re-applied, with the same defaults as
                        // setup; for example, a missing log_level gives setThreadCount(3).
                        val ruleConfig = ConfigStore.getConfigValue("rule_engine_config")
                        val expressionCacheSize = ruleConfig?.get("expression_cache_size")?.asInt ?: 100
                        Ruler.setCacheSize(expressionCacheSize)
                        val enableAppLog = ruleConfig?.get("enable_app_log")?.asBoolean ?: false
                        Ruler.setReportEnabled(enableAppLog)
                        val t= ruleConfig?.get("log_level")?.asInt ?: 3
                        Ruler.setThreadCount(t)
                        Log.i("RulerService","enable_app_log settings value: "+enableAppLog)
                    } catch (t: Throwable) {
                    }
                }
            }
        )
    }
}
