/*
 * Keeps the current monitoring settings model in a lazily created singleton. Its constructor
 * registers a ConfigStore observer, which takes the remote monitor_config JSON when present and
 * otherwise the global one. It parses that JSON as HeliosSettingsModelV2 and converts it with
 * toModelV1. Until a parse succeeds, model returns a default built from an empty
 * HeliosSettingsModelV2. The optional listener is notified after every non-null apply.
 */
package com.bytedance.timonlibrary.monitor.settings

import com.bytedance.helios.api.config.AbstractSettingsModel
import com.bytedance.helios.api.config.OnSettingsChangedListener
import com.bytedance.helios.api.config.e
import com.bytedance.timonlibrary.core.ConfigStore
import com.bytedance.timonlibrary.core.TimonLogger
import com.google.gson.Gson
import com.google.gson.JsonObject

class SettingsHolder {
    /**
     * This is null until the first successful parse, and a later failed parse leaves the previous
     * model in place.
     */
    private var settingsModel: AbstractSettingsModel? = null
    var listener: OnSettingsChangedListener? = null
    var settings: e? = null


    private val currentModel: AbstractSettingsModel
        get() = settingsModel ?: defaultModel

    /**
     * Registration happens during construction, so it runs once, on first access to instance.
     */
    init {
        // Use the remote config once it is available, otherwise the local one
        ConfigStore.addObserver {
            val remoteConfig =
                ConfigStore.getConfigValue(CONFIG_KEY_HELIOS_SETTINGS_NAME)
            if (remoteConfig != null) {
                TimonLogger.info(
                    "HeliosSettings", "helios-config:$remoteConfig"
                )

                applyConfig(remoteConfig)
            } else {
                applyConfig(
                    ConfigStore.getGlobalConfigValue(CONFIG_KEY_HELIOS_SETTINGS_NAME)
                )
                TimonLogger.info(
                    "HeliosSettings", "helios-config:还没有拉到远端配置，使用本地默认"
                )
            }
        }
    }


    fun applyConfig(jsonObject: JsonObject?) {
        // With null input, nothing is applied and the listener is not notified.
        if (jsonObject == null) {
            return
        }

        // Parse errors are swallowed, and the listener below still fires with whatever model was
        // current before.
        try {
            settingsModel = Gson().fromJson(
                jsonObject,
                HeliosSettingsModelV2::class.java
            ).toModelV1()
            TimonLogger.info("HeliosSettings", "settingmodel:" + currentModel)
        } catch (t: Exception) {
        }

        listener?.let {
            // The first argument is always passed as null.
            it.onSettingsChanged(null, currentModel)
        }
    }

    val model: AbstractSettingsModel
        get() {
            return currentModel
        }

    companion object {
        private const val CONFIG_KEY_HELIOS_SETTINGS_NAME = "monitor_config"

        /**
         * Creating the singleton also registers the config observer in init.
         */
        val instance: SettingsHolder by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SettingsHolder()
        }

        /**
         * Built on first use from the field defaults of HeliosSettingsModelV2.
         */
        private val defaultModel: AbstractSettingsModel by lazy {
            HeliosSettingsModelV2().toModelV1()
        }
    }
}
