package com.lm.components.init

import com.lm.components.core.CoreConfig
import com.lm.components.core.info.InitCostReporter
import com.lm.components.core.settings.SettingsEventReporter
import com.lm.components.core.settings.SettingsLogAdapter
import com.lm.components.log.Logger2
import com.lm.components.report.ReportManager
import com.lm.components.settings.SettingsConfig
import com.lm.components.settings.SettingsManager
import java.util.concurrent.CountDownLatch

internal class SettingsInitTask {

    /**
     * Initialises settings from the core config's defaults, host and region. autoUpdate and
     * updateInterval are passed straight through.
     */
    fun run(
        config: CoreConfig,
        callback: InitCallback?,
        latch: CountDownLatch
    ) {
        InitCostReporter.InitTimings.settingsStart = System.currentTimeMillis()
        val commonParams = mutableMapOf<String, String>()
        callback?.fillParams(commonParams)

        Logger2.info(
            "yxcore-core",
            "initInternal SettingsInitTask init"
        )

        // Positional arguments: the log adapter, defaults, SettingsConfig, event reporter,
        // autoUpdate, then updateInterval. Keep this order.
        SettingsManager.init(
            SettingsLogAdapter(config.debug),
            config.settingsConfig.defaultConfig,
            SettingsConfig(
                config.application,
                config.settingsConfig.host,
                region = config.region
            ),
            SettingsEventReporter(),
            config.settingsConfig.autoUpdate,
            config.settingsConfig.updateInterval
        )
        ReportManager.reportEventStringMap(
            "wsp_core_init_step",
            mapOf("step" to "yx_settings_init")
        )
        // Completion is signalled only after init and the step report.
        callback?.onComplete()
        latch.countDown()
        InitCostReporter.InitTimings.settingsEnd = System.currentTimeMillis()
    }
}
