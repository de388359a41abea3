/*
 * Supplies strategies from remote config. getStrategy reads the rule_engine_strategy_sets_v2 entry
 * from ConfigStore on every call, and a ConfigStore observer asks StrategyManager to refresh
 * whenever config changes.
 */
package com.bytedance.timonlibrary.strategy

import com.bytedance.rule.service.TaskRunner
import com.bytedance.rule.strategy.StrategyManager
import com.bytedance.cache.provider.StrategyProvider
import com.bytedance.timonlibrary.core.ConfigStore
import com.google.gson.JsonObject
import com.ss.android.agilelogger.ALog

/**
 * @description: 从settings拉取的策略
 **/
class SettingsStrategyProvider : StrategyProvider {

    init {
        // addObserver runs this callback at once, so constructing the provider already posts one
        // refresh; later ones follow each notifyObservers.
        ConfigStore.addObserver {
            TaskRunner.postDelayed({
                val currentThread: Thread = Thread.currentThread()
                ALog.d("StrategyProvider", "settings changed,current thread:${currentThread.name}")
                StrategyManager.refresh()
            }, 0)
        }
    }

    override fun getStrategy(): JsonObject? {
        try {
            val strategy = fetchStrategySets()
            ALog.d("StrategyProvider", "settings strategies:" + strategy)
            return strategy
        } catch (throwable: Throwable) {
            ALog.e("StrategyProvider", throwable)
            return null
        }
    }

    private fun fetchStrategySets(): JsonObject? {
        return ConfigStore.getConfigValue("rule_engine_strategy_sets_v2")
    }

    override fun getPriority(): Int {
        return 1
    }
}
