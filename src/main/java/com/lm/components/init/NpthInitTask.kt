/*
 * Initialises crash reporting from the core config's version, channel and build flags plus the
 * callback's extra params, then sets a network sender as the request intercept. The params are
 * wrapped in NpthParams, which copies them into the crash extras and looks up device id, user id
 * and session whenever the crash component asks. Everything runs on the calling thread. The latch
 * is released after the callback hears completion.
 */
package com.lm.components.init

import com.lm.components.core.CoreConfig
import com.lm.components.core.CoreManager
import com.lm.components.core.info.InitCostReporter
import com.lm.components.core.npth.NpthEventReporter
import com.lm.components.core.npth.NpthNetworkSender
import com.lm.components.crash.CrashCommonParams
import com.lm.components.crash.NpthConfig
import com.lm.components.crash.NpthManager
import com.lm.components.log.Logger2
import com.lm.components.report.ReportManager
import java.util.concurrent.CountDownLatch

internal class NpthInitTask {

    fun run(
        config: CoreConfig,
        callback: InitCallback?,
        latch: CountDownLatch
    ) {
        InitCostReporter.setNpthStart(System.currentTimeMillis())
        val commonParams = mutableMapOf<String, String>()
        callback?.fillParams(commonParams)
        val npthConfig = NpthConfig(
            config.appId,
            config.updateVersionCode,
            config.versionCode,
            config.versionName,
            config.channel,
            config.releaseBuild,
            config.debug,
            config.coreNpthConfig.openNpthCrashCreator
        )
        val npthParams = NpthParams(commonParams)
        Logger2.info(
            "yxcore-core",
            "initInternal NpthInitTask init"
        )
        NpthManager.init(
            config.application,
            npthConfig,
            npthParams,
            NpthEventReporter()
        )

        NpthManager.setRequestIntercept(NpthNetworkSender())
        ReportManager.reportEventStringMap("wsp_core_init_step", mapOf("step" to "yx_npth_init"))
        callback?.onComplete()
        latch.countDown()
        InitCostReporter.setNpthEnd(System.currentTimeMillis())
    }


    /**
     * Answers crash-report common fields when asked, not when built. Device id and user id are
     * read from ReportManager, and the session from CoreManager, on each call.
     */
    class NpthParams(private val params: Map<String, String>) : CrashCommonParams() {
        /**
         * A new map is built on each call, so each caller gets its own copy typed as Map<String,
         * Any>.
         */
        override fun getExtraParams(): Map<String, Any> {
            val extraParams = mutableMapOf<String, Any>()
            for (entry in params.entries) {
                extraParams[entry.key] = entry.value
            }
            return extraParams
        }

        override fun getDeviceId(): String {
            // Empty string when no device id is known yet.
            return ReportManager.deviceInfo.getDeviceId().orEmpty()
        }

        override fun getUserId(): Long {
            // A missing or non-numeric user id becomes 0: null or "abc" yield 0L, while "42"
            // yields 42L.
            return ReportManager.getUserId()?.toLongOrNull() ?: 0L
        }

        override fun getSessionId(): String {
            return CoreManager.lastSessionId
        }
    }
}
