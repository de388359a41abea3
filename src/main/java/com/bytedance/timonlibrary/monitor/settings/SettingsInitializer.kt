/*
 * Loads data-collection settings for app logging and custom exceptions from the
 * data_collect_config JSON. A lazily created singleton registers a ConfigStore observer in its
 * constructor. The observer prefers the remote value and falls back to the global one, then calls
 * applyConfig. applyConfig parses the app_log and custom_exception sub-objects separately with
 * Gson. The static getters read the singleton's fields and return default-constructed settings
 * when a section is unset, so callers always receive a non-null object.
 */
package com.bytedance.timonlibrary.monitor.settings

import com.bytedance.timonlibrary.core.ConfigStore
import com.bytedance.timonlibrary.core.TimonLogger
import com.google.gson.Gson
import com.google.gson.JsonObject

class SettingsInitializer {
    @JvmField
    var appLogSettings: AppLogSettings? = null
    @JvmField
    var customExceptionSettings: CustomExceptionSettings? = null

    fun applyConfig(jsonObject: JsonObject?) {
        // With null input, both fields keep their current values.
        if (jsonObject == null) {
            return
        }
        // A missing app_log key gives null, and Gson then returns null, so appLogSettings goes
        // back to null and the getter serves the defaults.
        val applogStr = jsonObject.get("app_log")
        // Each section has its own try, so a malformed app_log does not stop custom_exception from
        // loading. On failure, the field keeps its previous value.
        try {
            appLogSettings = Gson().fromJson(applogStr, AppLogSettings::class.java)
            TimonLogger.info(
                "DataCollectionConfig",
                "applogSettings:" + appLogSettings
            )
        } catch (t: Exception) {
        }

        val npthStr = jsonObject.get("custom_exception")
        try {
            // The same rules apply: a missing key resets this to null and a parse error keeps the
            // old value.
            customExceptionSettings =
                Gson().fromJson<CustomExceptionSettings?>(
                    npthStr,
                    CustomExceptionSettings::class.java
                )
            TimonLogger.info(
                "DataCollectionConfig",
                "npthSettings:" + customExceptionSettings
            )
        } catch (t: Exception) {
        }
    }

    /**
     * This runs only once, because the class is created only through the lazy instance.
     */
    init {
        // Use the remote config once it is available, otherwise the local one
        ConfigStore.addObserver {
            val remoteConfig =
                ConfigStore.getConfigValue(CONFIG_KEY_PRIVACY_FRAMEWORK_CONFIG_START)
            if (remoteConfig != null) {
                applyConfig(remoteConfig)
                TimonLogger.debug(
                    "DataCollectionConfig", "拉到远程配置：$remoteConfig"
                )
            } else {
                applyConfig(
                    ConfigStore.getGlobalConfigValue(CONFIG_KEY_PRIVACY_FRAMEWORK_CONFIG_START)
                )
                TimonLogger.debug(
                    "DataCollectionConfig", "没拉到远程配置，用本地策略"
                )
            }
        }
    }


    companion object {
        private const val CONFIG_KEY_PRIVACY_FRAMEWORK_CONFIG_START = "data_collect_config"


        @JvmStatic
        fun getAppLogSettings(): AppLogSettings {
            // The first call to either getter creates the instance, and that is what registers the
            // observer.
            return instance.appLogSettings ?: defaultAppLogSettings
        }

        @JvmStatic
        fun getCustomExceptionSettings(): CustomExceptionSettings {
            return instance.customExceptionSettings ?: defaultCustomExceptionSettings
        }

        internal val instance: SettingsInitializer by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SettingsInitializer()
        }

        /**
         * The no-arg constructor gives enable false and the companion sample-rate table.
         */
        private val defaultAppLogSettings: AppLogSettings by lazy {
            AppLogSettings()
        }

        private val defaultCustomExceptionSettings: CustomExceptionSettings by lazy {
            CustomExceptionSettings()
        }
    }
}
