/*
 * Holds the host-supplied config lookup and a list of change observers. Readers call
 * getConfigValue, which asks the provider on every call. Observers are called on registration and
 * again on each notifyObservers.
 */
package com.bytedance.timonlibrary.core

import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

object ConfigStore {

    private var configProvider: ((key: String) -> JsonObject?)? = null

    fun setConfigProvider(provider: (key: String) -> JsonObject?) {
        this.configProvider = provider
    }

    fun getConfigValue(key: String): JsonObject? {
        var configValue: JsonObject? = null
        // This key is read as a top-level entry. Any other key is read as a child object of
        // timon_config, e.g. "x" yields timon_config.x, or null if either is absent or no provider
        // is set.
        if (key == "rule_engine_strategy_sets_v2") {
            configValue = configProvider?.invoke("rule_engine_strategy_sets_v2")
        } else {
            val timonConfig = configProvider?.invoke("timon_config")
            configValue = timonConfig?.getAsJsonObject(key)
        }
        TimonLogger.info("ConfigUtils", "key:" + key + " | value:" + configValue)
        return configValue
    }

    private var globalConfig: JsonObject? = null

    fun getGlobalConfigValue(key: String): JsonObject? {
        return globalConfig?.getAsJsonObject(key)
    }

    /**
     * CopyOnWriteArrayList lets notifyObservers iterate while observers are being added.
     */
    private val observers = CopyOnWriteArrayList<() -> Unit>()

    fun addObserver(observer: () -> Unit) {
        // The observer runs once right away, so it sees the current config without waiting for the
        // next notify.
        observers.add(observer)
        observer.invoke()
    }

    fun notifyObservers() {
        for (observer in observers) {
            observer.invoke()
        }
    }


}
