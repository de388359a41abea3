// Stands in for the Helios privacy SDK's entry point (a plain stand-in): init asks the provider
// for its settings model and tells it the SDK is ready, and keeps the application for the SDK's
// environment; the statistics listener is kept.
package com.bytedance.helios.api

import com.bytedance.helios.api.config.AbstractSettingsModel
import com.bytedance.helios.api.config.b_2
import com.bytedance.helios.api.config.c_2

class a_2 private constructor() {
    var settingsModel: AbstractSettingsModel? = null
        private set
    var statisticsListener: com.bytedance.helios.api.c.b_2? = null
        private set

    fun init(provider: c_2, config: b_2) {
        com.bytedance.helios.sdk.HeliosEnvImpl.setApplication(config.context)
        settingsModel = provider.a(null)
        provider.a(com.bytedance.helios.api.c.a_2("Helios", "init channel:${config.channel}", "i"))
        provider.d()
    }

    fun onApiStatisticsChangedNotify(listener: com.bytedance.helios.api.c.b_2, enabled: Boolean) {
        statisticsListener = if (enabled) listener else null
    }

    companion object {
        private val instance = a_2()

        @JvmStatic
        fun a(): a_2 = instance
    }
}
