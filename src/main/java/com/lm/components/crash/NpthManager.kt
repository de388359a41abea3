/*
 * Sets up the Npth crash SDK and forwards alog configuration and throwable reports to helper
 * objects. init must run first. It stores the config and reporter, optionally starts the crash
 * trigger, and passes Npth an adapter that delegates every call to the given CrashCommonParams.
 * Then it reports an init-step event. mNpthConfig is state shared with
 * CrashCommonParams.getCommonParams. The alog and throwable helpers are created with the object,
 * before any init call.
 */
package com.lm.components.crash

import android.content.Context
import com.bytedance.crash.ICommonParams
import com.bytedance.crash.Npth
import com.lm.components.alog.AlogUploaderConfig
import com.lm.components.alog.NpthAlogConfigurator
import com.lm.components.alog.CrashReporter as ThrowableReporter

object NpthManager : AlogUploaderConfig {

    /**
     * Stays null until init, so reportEvent calls made earlier are skipped.
     */
    private var reporter: CrashReporter? = null

    fun init(
        context: Context,
        npthConfig: NpthConfig,
        commonParams: CrashCommonParams,
        npthReport: CrashReporter
    ) {
        // Must be set before Npth.init, because the adapter's getCommonParams reads it through
        // CrashCommonParams.
        NpthManager.mNpthConfig = npthConfig
        reporter = npthReport

        checkConfig()

        if (npthConfig.openNpthCrashCreator) {
            com.bytedance.crashtrigger.CrashTrigger.start(context)
        }

        // Npth gets the application context, not the context that was passed in. The adapter reads
        // commonParams on each call, so later changes in commonParams are seen whenever Npth asks
        // for them.
        Npth.init(
            context.applicationContext,
            object : ICommonParams {
                override fun getCommonParams(): MutableMap<String, Any?> {
                    return commonParams.getCommonParams()
                }


                override fun getDeviceId(): String {
                    return commonParams.getDeviceId()
                }


                override fun getUserId(): Long {
                    return commonParams.getUserId()
                }

                override fun getSessionId(): String {
                    return commonParams.getSessionId()
                }

                override fun getPluginInfo(): MutableMap<String?, Int?>? {
                    return commonParams.getPluginInfo()
                }

                override fun getPatchInfo(): List<String?>? {
                    return commonParams.getPatchInfo()
                }
            },
            true,
            true,
            true
        )

        // Sent only after Npth.init returns; if that call throws, no event is sent.
        reporter?.reportEvent(
            "wsp_core_init_step", mapOf(
                "step" to "sdk_npth_init"
            )
        )
    }

    fun isInit(): Boolean {
        return Npth.isInit()
    }

    /**
     * Written only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mNpthConfig: NpthConfig

    private fun checkConfig() {
        if (null == mNpthConfig) throw RuntimeException("请注入 NpthConfig 实例")
    }

    private val alogConfigurator: NpthAlogConfigurator = NpthAlogConfigurator()

    fun setRequestIntercept(requestIntercept: CrashRequestInterceptor) {
        alogConfigurator.setRequestIntercept(requestIntercept)
    }

    fun setDeviceId(deviceId: String) {
        alogConfigurator.setDeviceId(deviceId)
    }

    /**
     * Hands all three arguments unchanged to the shared alogConfigurator, which is also used by
     * setRequestIntercept and setDeviceId.
     */
    override fun configure(
        alogFilePath: String,
        hooks: () -> Unit,
        alogUploadStrategy: AlogFileLister
    ) {
        alogConfigurator.configure(
            alogFilePath, hooks, alogUploadStrategy
        )
    }

    private val throwableReporter: ThrowableReporter = ThrowableReporter()

    /**
     * Passes e on as is, including null.
     */
    fun reportThrowable(e: Throwable?) {
        throwableReporter.report(e)
    }
}
