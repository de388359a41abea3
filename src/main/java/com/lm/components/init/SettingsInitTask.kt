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
     * Initialises settings from the core config's URL provider, network client and update version
     * code. A settings update runs at once when immediatelyRequest is set, and off the main thread
     * unless callbackOnMainThread is set.
     */
    fun run(
        config: CoreConfig,
        callback: InitCallback?,
        latch: CountDownLatch
    ) {
        InitCostReporter.setSettingsStart(System.currentTimeMillis())
        val commonParams = mutableMapOf<String, String>()
        callback?.fillParams(commonParams)

        Logger2.info(
            "yxcore-core",
            "initInternal SettingsInitTask init"
        )

        // Positional arguments: the log adapter, network client, SettingsConfig, event reporter,
        // updateSync, then useSubThreadToUpdateSettings. Keep this order.
        SettingsManager.init(
            SettingsLogAdapter(config.debug),
            config.coreSettingsConfig.settingsNetwork,
            SettingsConfig(
                config.application,
                config.coreSettingsConfig.settingsCallback,
                updateVersionCode = config.updateVersionCode
            ),
            SettingsEventReporter(),
            config.coreSettingsConfig.immediatelyRequest,
            !config.coreSettingsConfig.callbackOnMainThread
        )
        ReportManager.reportEventStringMap(
            "wsp_core_init_step",
            mapOf("step" to "yx_settings_init")
        )
        // Completion is signalled only after init and the step report.
        callback?.onComplete()
        latch.countDown()
        InitCostReporter.setSettingsEnd(System.currentTimeMillis())
    }
}
