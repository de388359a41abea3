/*
 * Sets up APM in two stages. run initialises it at once with version, channel, report list and fps
 * options from the core config, then registers a ReportManager listener that starts it once device
 * info is updated. Because start needs the device id, the callback and latch are notified only
 * inside that listener, while the cost timer ends when run returns. startSlardar hands APM the
 * device id, a SlardarParams view that reads session, aid and device id on demand, the raw extra
 * params, a logging ServiceControl and a data provider.
 */
package com.lm.components.init

import com.lm.components.apm.DynamicParams
import com.lm.components.apm.ServiceControl
import com.lm.components.apm.SlardarInitConfig
import com.lm.components.apm.SlardarManager
import com.lm.components.core.CoreConfig
import com.lm.components.core.CoreManager
import com.lm.components.core.info.InitCostReporter
import com.lm.components.core.slardar.SlardarDataProvider
import com.lm.components.core.slardar.SlardarEventReporter
import com.lm.components.log.Logger2
import com.lm.components.report.AppInfoUpdateListener
import com.lm.components.report.ReportManager
import java.util.concurrent.CountDownLatch

internal class SlardarInitTask {

    fun run(
        config: CoreConfig,
        callback: InitCallback?,
        latch: CountDownLatch
    ) {
        InitCostReporter.setSlardarStart(System.currentTimeMillis())
        val commonParams = mutableMapOf<String, String>()
        callback?.fillParams(commonParams)

        // APM debugging is on only when this is a debug build and enableDebug is also set.
        val slardarConfig = SlardarInitConfig(
            config.appId,
            config.versionName,
            config.channel,
            config.updateVersionCode,
            config.manifestVersionCode,
            config.versionCode,
            config.versionName,
            config.coreSlardarConfig.reportList,
            config.coreSlardarConfig.enableFullFps,
            config.debug && config.coreSlardarConfig.enableDebug
        )
        Logger2.info(
            "yxcore-core",
            "initInternal SlardarInitTask init"
        )
        SlardarManager.init(
            config.application,
            slardarConfig,
            SlardarEventReporter()
        )
        ReportManager.reportEventStringMap(
            "wsp_core_init_step",
            mapOf("step" to "yx_slardar_init")
        )

        ReportManager.addReportListener(object : AppInfoUpdateListener {

            override fun onDeviceInfoUpdate() {
                // 需要设置 aid 和 设备，那么就需要在其初始化之后再开启
                Logger2.info(
                    "yxcore-core",
                    "initInternal SlardarInitTask start"
                )
                // Reuses the commonParams map filled before init, so APM receives the values the
                // callback added at that point.
                startSlardar(commonParams)
                ReportManager.reportEventStringMap(
                    "wsp_core_init_step",
                    mapOf("step" to "yx_slardar_start")
                )
                callback?.onComplete()
                latch.countDown()
            }

            // App log updates do not trigger the APM start.
            override fun onAppLogInfoUpdate() {}

        })
        InitCostReporter.setSlardarEnd(System.currentTimeMillis())
    }

    fun startSlardar(params: MutableMap<String, String>) {
        // A missing device id becomes an empty string here; SlardarParams reads it again on each
        // access, so APM can see a newer value later.
        SlardarManager.start(
            ReportManager.deviceInfo.getDeviceId() ?: "",
            SlardarParams(params),
            params,
            SlardarCallback(),
            SlardarDataProvider()
        )
    }

    /**
     * Session id, aid and device id are read on every call, so they reflect the current values in
     * CoreManager and ReportManager.
     */
    private class SlardarParams(override val params: Map<String, String>) : DynamicParams {

        /**
         * Not an override, so it is not part of the DynamicParams contract and is reached only
         * through a SlardarParams reference.
         */
        fun getSessionId(): String {
            return CoreManager.lastSessionId
        }

        /**
         * Parses the report config's appId on every read; an appId that is not numeric throws
         * NumberFormatException.
         */
        override val aid: Long
            get() = ReportManager.reportConfig.appId.toLong()

        override val deviceId: String
            get() = ReportManager.deviceInfo.getDeviceId().orEmpty()
    }

    /**
     * Both hooks only log. According to their messages, start marks the end of APM init, and stop
     * marks the first load of config into memory.
     */
    private class SlardarCallback : ServiceControl {
        override fun start() {
            Logger2.info(
                "yxcore-core",
                "initInternal SlardarInitTask startSlardar onStartComplete() -> apm 初始化结束"
            )
        }

        override fun stop() {
            Logger2.info(
                "yxcore-core",
                "initInternal SlardarInitTask startSlardar onReady -> 初始化 apm 后，第一次读取配置更新到内存时，产生回调"
            )
        }
    }
}
