/*
 * Initialises the network stack and then the downloader on the calling thread, in that order, and
 * reports an init-step event after each. App identity fields from the core config, the install id
 * that ReportManager holds at this moment and the callback's extra params are packed into one
 * CommonParams object. NetworkFactories supplies the network component's reporting, device,
 * logging and monitoring dependencies. Completion is signalled through the callback and the latch
 * only after both components are set up.
 */
package com.lm.components.init

import com.lm.components.core.CoreConfig
import com.lm.components.core.info.InitCostReporter
import com.lm.components.logging.DownloaderLogger
import com.lm.components.core.network.DownloaderEventAdapter
import com.lm.components.core.network.NetworkEventReporter
import com.lm.components.core.network.NetworkInfoProvider
import com.lm.components.core.network.NetworkLogger
import com.lm.components.core.network.PushEventAdapter
import com.lm.components.downloader.DownloaderManager
import com.lm.components.log.Logger2
import com.lm.components.network.CommonParams
import com.lm.components.network.DataReport
import com.lm.components.network.DependencyComponent
import com.lm.components.network.Device
import com.lm.components.network.Monitor
import com.lm.components.network.LogDelegate
import com.lm.components.network.NetworkManager
import com.lm.components.report.ReportManager
import java.util.concurrent.CountDownLatch

internal class NetworkInitTask {

    fun run(
        config: CoreConfig,
        callback: InitCallback?,
        latch: CountDownLatch
    ) {
        InitCostReporter.setNetworkStart(System.currentTimeMillis())
        val commonParams = mutableMapOf<String, String>()
        // 获取业务参数
        callback?.fillParams(commonParams)
        // The install id is read once, here; if ReportManager has none yet, an empty string is
        // passed and is not refreshed later.
        val params = CommonParams(
            config.appId,
            config.appName,
            config.channel,
            config.versionCode,
            config.updateVersionCode,
            config.language,
            config.manifestVersionCode,
            config.deviceId,
            config.platform,
            config.systemVersion,
            config.clientVersion,
            config.uniquePseudoID,
            config.ssId,
            ReportManager.deviceInfo.getInstallId().orEmpty(),
            config.gpuRender,
            config.commonParamsJson,
            commonParams,
            config.coreNetWorkConfig.netWorkCallback,
            config.coreNetWorkConfig.netWorkUrlConfig
        )

        Logger2.info(
            "yxcore-core",
            "initInternal NetworkInitTask init"
        )
        NetworkManager.getInstance().init(
            config.application,
            params,
            NetworkFactories()
        )
        ReportManager.reportEventStringMap("wsp_core_init_step", mapOf("step" to "yx_network_init"))

        // init downloader
        val downloaderLogger =
            DownloaderLogger(config.debug)
        // The downloader writes its logs at debug level through Logger2 via DownloaderLogger.
        DownloaderManager.getInstance().init(
            downloaderLogger,
            config.application,
            DownloaderEventAdapter()
        )
        ReportManager.reportEventStringMap(
            "wsp_core_init_step",
            mapOf("step" to "yx_downloader_init")
        )
        callback?.onComplete()
        // Counted down after onComplete returns, so a thread released by the latch sees the
        // callback already run.
        latch.countDown()
        InitCostReporter.setNetworkEnd(System.currentTimeMillis())
    }

    /**
     * Each getter builds a new adapter instance on every call instead of caching one.
     */
    internal class NetworkFactories : DependencyComponent {

        override fun getDataReport(): DataReport {
            return PushEventAdapter()
        }

        override fun getDevice(): Device {
            return NetworkInfoProvider()
        }

        override fun getLogger(): LogDelegate {
            return NetworkLogger()
        }

        override fun getMonitor(): Monitor {
            return NetworkEventReporter()
        }
    }
}
