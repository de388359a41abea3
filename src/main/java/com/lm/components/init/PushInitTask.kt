/*
 * Starts the push SDK once ReportManager reports device info, then records the step and notifies
 * the callback. run itself only registers a listener and returns. The end time is stamped when run
 * returns, which can be before push has started.
 */
package com.lm.components.init

import com.lm.components.core.CoreConfig
import com.lm.components.core.info.InitCostReporter
import com.lm.components.log.Logger2
import com.lm.components.push.PushSdk
import com.lm.components.report.AppInfoUpdateListener
import com.lm.components.report.ReportManager
import java.util.concurrent.CountDownLatch

internal class PushInitTask {

    fun run(
        config: CoreConfig,
        callback: InitCallback?,
        latch: CountDownLatch
    ) {
        InitCostReporter.setPushStart(System.currentTimeMillis())
        val commonParams = mutableMapOf<String, String>()
        callback?.fillParams(commonParams)
        Logger2.info(
            "yxcore-core",
            "initInternal PushInitTask init"
        )
        // Push starts only once device info is available, since it needs the device and install ids.
        // The latch is counted down inside the listener, so anything waiting blocks until that
        // update arrives.
        ReportManager.addReportListener(object : AppInfoUpdateListener {

            override fun onDeviceInfoUpdate() {
                Logger2.info(
                    "yxcore-core",
                    "initInternal PushInitTask init-start"
                )
                // Both ids are read when the update fires and passed on as returned, without the
                // empty-string fallback used in other tasks.
                PushSdk.start(
                    ReportManager.deviceInfo.getDeviceId(),
                    ReportManager.deviceInfo.getInstallId()
                )

                ReportManager.reportEventStringMap(
                    "wsp_core_init_step",
                    mapOf("step" to "yx_push_start")
                )
                callback?.onComplete()
                latch.countDown()
            }

            // App log updates are ignored; only a device info update triggers the push start.
            override fun onAppLogInfoUpdate() {
            }
        })
        InitCostReporter.setPushEnd(System.currentTimeMillis())
    }
}
