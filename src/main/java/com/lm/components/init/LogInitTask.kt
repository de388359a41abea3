/*
 * Sets up logging on the calling thread. It creates a logs folder under the app's files directory,
 * builds a log config from the core ALog settings, initialises the logger, and then reports the
 * step. The callback is asked for params first and told of completion at the end. The latch is
 * counted down in the same call, so a waiter is released as soon as logging is ready.
 */
package com.lm.components.init

import com.lm.components.core.CoreConfig
import com.lm.components.core.info.InitCostReporter
import com.lm.components.core.report.ReportEventAdapter
import com.lm.components.log.LogConfig
import com.lm.components.log.LogInitializer
import com.lm.components.log.Logger2
import com.lm.components.report.ReportManager
import com.lm.components.utils.FileUtils
import java.io.File
import java.util.concurrent.CountDownLatch

internal class LogInitTask {

    /**
     * 初始化 Alog
     */
    fun run(
        config: CoreConfig,
        callback: InitCallback?,
        latch: CountDownLatch
    ) {
        InitCostReporter.setAlogStart(System.currentTimeMillis())
        val commonParams = mutableMapOf<String, String>()
        callback?.fillParams(commonParams)
        val application = config.application
        val logPath = File(application.filesDir, "logs").absolutePath
        FileUtils.createDirectory(logPath)

        val logBuilder = LogConfig.LogConfigBuilder()
            .setLogDir(logPath)
        // Only non-null size settings override the builder's defaults.
        config.coreALogConfig.maxDirSize?.let {
            logBuilder.setMaxFileSize(it)
        }
        config.coreALogConfig.perSize?.let {
            logBuilder.setMaxBufferSize(it)
        }
        val logConfig = logBuilder.build()
        // Verbose logging is on when either the app is a debug build or the ALog config asks for
        // it.
        LogInitializer.init(
            application,
            config.debug || config.coreALogConfig.debugLog,
            logConfig,
            ReportEventAdapter()
        )
        ReportManager.reportEventStringMap(
            "wsp_core_init_step",
            mapOf("step" to "yx_alog_init")
        )
        Logger2.info(
            "yxcore-core",
            "initInternal ALogInitTask init"
        )
        callback?.onComplete()
        latch.countDown()
        InitCostReporter.setAlogEnd(System.currentTimeMillis())
    }
}
