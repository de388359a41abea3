package com.bytedance.rule.strategy.update

import com.google.gson.JsonObject

/**
 * Holds the strategies of all providers, merged in the order given (lowest priority first), so a
 * key of a later provider replaces the same key of an earlier one.
 */
object StrategyUpdater {
    @Volatile
    var strategies = JsonObject()
        private set

    fun update(jsonList: List<JsonObject>) {
        val merged = JsonObject()
        for (json in jsonList) {
            for ((key, value) in json.entrySet()) {
                merged.add(key, value)
            }
        }
        strategies = merged
    }

    override fun toString(): String = strategies.toString()
}
