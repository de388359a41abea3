/*
 * Sets up the APM SDK in two steps and forwards reporting and tracing calls. init stores the
 * config and reporter and, for a non-zero aid, passes a monitoring config to the SDK and sets
 * initialized. start requires that flag, builds the runtime config from the stored
 * SlardarInitConfig, the caller's DynamicParams and URL map, and attaches ApmStartCallback so the
 * given ServiceControl follows its callbacks. It also hands a LogFetchConsumer to cloud messaging,
 * which lists files through the LogFileFetcher stored by start and keeps them in the shared
 * cachedLogs. All state lives in this one object, shared by every caller.
 */
package com.lm.components.apm

import android.content.Context
import com.bytedance.memory.MemoryWidget
import com.lm.components.apm.api.ApmLogger
import com.lm.components.apm.api.ApmUploadService
import com.lm.components.apm.api.ApmUploadServiceImpl
import org.json.JSONObject

/**
 * init must succeed before start. The report and trace methods do not check initialized.
 */
object SlardarManager : ApmUploadService {


    /**
     * ApmStartCallback.a() sends this map once through updateEnvArguments and then sets it to
     * null. It starts as an empty map, not null, so the first call sends whatever is assigned
     * before then.
     */
    var extraParams: Map<String, String>? = mutableMapOf()

    private var initialized = false

    /**
     * Shared by every LogFetchConsumer; holds the last non-null file list fetched, and a() answers
     * from it.
     */
    private var cachedLogs: List<String> = mutableListOf()

    private var slardarInitConfig = SlardarInitConfig()

    val isInitialized: Boolean
        get() = initialized


    private var slardarReport: SlardarReport? = null

    /**
     * Null until start; while null, LogFetchConsumer fetches nothing and returns cachedLogs as it
     * is.
     */
    private var logFileFetcher: LogFileFetcher? = null

    private val apmLogger = ApmLogger()

    private val traceManager = ApmUploadServiceImpl()

    fun init(
        context: Context,
        slardarInitConfig: SlardarInitConfig,
        slardarReport: SlardarReport,
    ) {
        // These are stored before the aid check. With aid 0, initialized stays false and start
        // throws.
        this.slardarInitConfig = slardarInitConfig
        this.slardarReport = slardarReport

        val aid = slardarInitConfig.aid
        if (aid == 0) {
            return
        }
        val cpuMonitorConfig = com.bytedance.apm.config.ApmConfig.builder()
            .setProcessLimit(1)
            .setProcessLimit(16)
            .setProcessLimit(256)
            .setIntervalMillis(1000)
            .setTimeoutMillis(30 * 1000L)
            .setEnabledG(true)
            .setDurationH(1000L)
            .setEnabledJ(slardarInitConfig.enableFullFps)
            .setCoreP(slardarInitConfig.enableDebug)
            .build()
        com.bytedance.apm.a_2.a().a(context, cpuMonitorConfig)
        this.slardarReport?.report("wsp_core_init_step", mapOf("step" to "sdk_apm_init"))
        // Set only after the SDK call and the step report return, so an exception from either
        // leaves the manager uninitialized.
        initialized = true
    }

    fun start(
        deviceId: String,
        dynamicParams: DynamicParams,
        reportUrl: MutableMap<String, String>?,
        controller: ServiceControl?,
        alog: LogFileFetcher,
    ) {
        if (!initialized) {
            throw RuntimeException("You must init before invoke start()")
        }

        // Stored in the object, so every registered consumer reads the latest fetcher, and a later
        // start replaces it for all of them.
        logFileFetcher = alog


        val builder = createApmBuilder(deviceId, dynamicParams, reportUrl)
        // A null controller only skips the start and stop calls inside the callback.
        builder.setProcessCallback(ApmStartCallback(controller))
        if (slardarInitConfig.reportUrl.isNotEmpty()) {
            builder.setListC(slardarInitConfig.reportUrl)
            builder.setListA(slardarInitConfig.reportUrl)
            builder.setListB(slardarInitConfig.reportUrl)
        }
        com.bytedance.apm.a_2.a().a(builder.build())
        slardarReport?.report("wsp_core_init_step", mapOf("step" to "sdk_apm_start"))
        // Each start call registers a new LogFetchConsumer.
        registerCloudMessage()
    }

    /**
     * Reads the SlardarInitConfig kept by init, so changes to its var fields made after init show
     * up here.
     */
    private fun createApmBuilder(
        deviceId: String,
        deviceParam: DynamicParams,
        reportUrl: Map<String, String>?,
    ): com.bytedance.apm.config.InitConfig.Builder {
        val builder = com.bytedance.apm.config.InitConfig.builder()
        // deviceId is fixed here at start, while ApmParamsAdapter reads DynamicParams.deviceId on
        // each call, so the two can differ.
        builder
            .setAid(slardarInitConfig.aid)
            .setDeviceId(deviceId)//设置deviceId
            .setAppVersion(slardarInitConfig.appVersion)
            .setChannel(slardarInitConfig.channel)
            .setUpdateVersionCode(slardarInitConfig.updateVersionCode)
            .setAppVersion(slardarInitConfig.versionName)
            .setEnabledF(true)
            .setEnabledE(false)
            .setEnabledG(false)
            .setEnabledD(true)
            .setTimeoutMillis(2500L)
            .setEnabledM(true)
            .setEnabledH(false)
            .setContext(ApmParamsAdapter(deviceParam))// 设置动态参数
            .setDefaultHttpService(true)
            .addService(com.monitor.cloudmessage.b_2())
            .addService(MemoryWidget(com.bytedance.memory.f.a_2.a().a(), NoopMemoryCallback))
        // The caller's entries are written after the fixed settings; a null map adds nothing.
        reportUrl?.forEach {
            builder.putString(it.key, it.value)
        }
        return builder
    }

    private fun registerCloudMessage() {
        com.monitor.cloudmessage.a_2.a(LogFetchConsumer())
    }

    fun reportTrace(
        startTime: Long,
        endTime: Long,
        sendUrl: String,
        sendIp: String,
        traceCode: String,
        status: Int,
        networkType: Int,
        extJson: JSONObject,
    ) {
        apmLogger.reportServiceMetric(startTime, endTime, sendUrl, sendIp, traceCode, status, networkType, extJson)
    }

    fun reportTraceSync(
        startTime: Long,
        endTime: Long,
        sendUrl: String,
        sendIp: String,
        traceCode: String,
        status: Int,
        networkType: Int,
        extJson: JSONObject,
    ) {
        apmLogger.reportServiceStatus(startTime, endTime, sendUrl, sendIp, traceCode, status, networkType, extJson)
    }

    fun reportService(serviceName: String, status: Int, duration: JSONObject, logExtr: JSONObject) {
        apmLogger.reportDuration(serviceName, status, duration, logExtr)
    }


    /**
     * Answers log-fetch requests: a(start, end, extra) collects file paths into cachedLogs, and
     * a() reports success only when that list is non-empty.
     */
    class LogFetchConsumer : com.monitor.cloudmessage.a.c_2 {
        override fun a(): com.monitor.cloudmessage.b.c_2 {
            // Reflects the last fetch; before any fetch the list is empty, so the result is a
            // failure with a message.
            val disable = cachedLogs.isEmpty()
            return com.monitor.cloudmessage.b.c_2.a(!disable, if (!disable) "" else "命令已经收到，但是客户端没有命令设置时间段的日志", null)
        }

        override fun a(startTime: Long, endTime: Long, extra: JSONObject?): List<String> {
            // Only a forward range is fetched directly; flush and a one-second pause on the
            // calling thread come first, and an interrupt only ends the pause early.
            if (startTime < endTime) {
                logFileFetcher?.flush()
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                }
                // A null result, as when no fetcher is set, keeps the previous cachedLogs.
                logFileFetcher?.getLogFiles(startTime, endTime, extra)?.let {
                    cachedLogs = it
                }
            }
            ///如果抓取时间给的有问题，或者是没抓到文件，那就强制往前抓5个小时
            if (startTime >= endTime || cachedLogs.isEmpty()) {
                // The fallback window is the last 5 hours in seconds: at now = 100,000 s it asks
                // for 82,000 to 100,000. A stale non-empty cachedLogs after a null fetch skips
                // this branch.
                logFileFetcher?.getLogFiles(System.currentTimeMillis() / 1000 - (5 * 60 * 60), System.currentTimeMillis() / 1000, extra)
                    ?.let {
                        cachedLogs = it
                    }
            }
            // Returns the shared list, so an earlier request's files come back when neither fetch
            // gives a result.
            return cachedLogs
        }
    }

    fun reportEvent(type: String, logJson: JSONObject) {
        apmLogger.reportLog(type, logJson)
    }

    fun reportMetric(
        scene: String?,
        category: JSONObject?,
        metric: JSONObject?,
        extra: JSONObject?,
    ) {
        apmLogger.reportEvent(scene, category, metric, extra)
    }

    override fun activeUploadAlog(
        scene: String?,
        startTime: Long,
        endTime: Long,
        sessionId: String?,
        onStart: (() -> Unit)?,
        callback: ((Boolean, JSONObject?) -> Unit)?,
    ) {
        traceManager.activeUploadAlog(scene, startTime, endTime, sessionId, onStart, callback)
    }

    fun updateEnvArguments(envArguments: Map<String, String>, enableHeader: Boolean) {
        traceManager.syncEnvArguments(envArguments, enableHeader)
    }

    fun isTypeEnabled(type: String): Boolean {
        return traceManager.isTypeEnabled(type)
    }

    fun getScene(scene: String): ApmTrace {
        return traceManager.startTrace(scene)
    }

    /**
     * Updates only traceManager; the device id given to start's builder stays as it was.
     */
    fun setDeviceId(deviceId: String) {
        traceManager.setDeviceId(deviceId)
    }

    internal class ApmStartCallback(private val serviceControl: ServiceControl?) : com.bytedance.apm.hook.ProcessCallback {

        override fun b() {
            if (serviceControl != null) {
                serviceControl.stop()
            }
        }

        /**
         * Uses extraParams only while it is non-null: the map is sent with the header flag set,
         * then cleared so later calls skip it.
         */
        override fun a() {
            if (extraParams != null) {
                updateEnvArguments(extraParams!!, true)
                extraParams = null
            }
            if (serviceControl != null) {
                serviceControl.start()
            }
        }
    }

    internal object NoopMemoryCallback : com.bytedance.memory.i.b_2

    /**
     * Forwards each read to the wrapped DynamicParams, with no caching.
     */
    internal class ApmParamsAdapter(private val param: DynamicParams) : com.bytedance.apm.core.ApmContext {
        override fun a(): Map<String, String>? {
            return param.params
        }

        override fun b(): String {
            return param.deviceId
        }

        override fun c(): Long {
            return param.aid
        }
    }
}
