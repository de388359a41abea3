/*
 * Keeps registered strategy providers in a set ordered by PriorityComparator. When asked, it
 * gathers each provider's strategy JSON in ascending priority order and passes the list to
 * StrategyUpdater. Registration and loading lock the same set, so a register call made during a
 * load waits for it to finish. Log messages are posted to TaskRunner, while getStrategy and the
 * update run on the caller's thread.
 */
package com.bytedance.cache.provider

import com.bytedance.rule.strategy.update.StrategyUpdater
import com.bytedance.rule.strategy.utils.RuleLogger
import com.bytedance.rule.service.TaskRunner
import com.google.gson.JsonObject
import java.util.TreeSet

/**
 * 注册插件
 */
object StrategyRegistry {

    private val providers = TreeSet<StrategyProvider>(PriorityComparator)

    /**
     * 注册插件
     */
    fun register(provider: StrategyProvider) {
        synchronized(providers) {
            providers.add(provider)
        }
        TaskRunner.post(runnable = {
            RuleLogger.log(
                this,
                "register provider:" + provider.javaClass.simpleName
            )
        })
    }

    /**
     * 插件注册结束后，获取所有插件下的策略
     */
    fun loadAllStrategies() {
        val startTimeNs = System.nanoTime()
        TaskRunner.post(runnable = {
            RuleLogger.log(this, "start update strategies")
        })
        val jsonList = ArrayList<JsonObject>()
        val updateStartNs: Long
        val updateStopNs: Long
        // The update runs under the same lock as the collection, so of two refreshes the one that
        // collects last also updates last.
        synchronized(providers) {
            providers.forEach {
                val strategy = it.getStrategy()
                // A provider returning null adds nothing to the list but is still logged.
                if (strategy != null) {
                    jsonList.add(strategy)
                }
                TaskRunner.post(runnable = {
                    RuleLogger.log(this, "get strategy from ${it.javaClass.simpleName}:$strategy")
                })
            }
            // The load figure spans from before the start log to here, so it covers collecting
            // every strategy.
            updateStartNs = System.nanoTime()
            StrategyUpdater.update(jsonList)
            updateStopNs = System.nanoTime()
        }
        TaskRunner.post(runnable = {
            RuleLogger.log(
                this,
                "load strategies cost:${(updateStartNs - startTimeNs) / 1E6f}ms \n" +
                    "update strategies cost:${(updateStopNs - updateStartNs) / 1E6f}ms \n"
            )
            RuleLogger.log(this, "after update strategies:$StrategyUpdater")
        })
    }
}
