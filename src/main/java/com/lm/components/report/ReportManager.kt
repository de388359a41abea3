/*
 * ReportManager is a process-wide singleton that sets up event reporting and device registration,
 * then passes identity changes on to registered listeners. In the main process, init registers two
 * callback objects, builds a configuration from ReportConfig, reports an init-step event and
 * schedules a flush ten seconds later. In any other process it only stores the application context
 * and may register a broadcast receiver. Either way, init then replaces deviceInfo and eventSender
 * with fresh instances and initializes them. The reporting and common-parameter methods below
 * forward to eventReporter and commonParamsManager.
 */
package com.lm.components.report

import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.bytedance.common.utility.j
import com.lm.components.report.appinfo.AppInfoProvider
import com.lm.components.report.applog.ApplogInfo
import com.lm.components.report.applog.ApplogInfoImpl
import com.lm.components.report.applog.AppLogProxy
import com.lm.components.report.applog.DeviceInfo
import com.lm.components.report.applog.DeviceInfoImpl
import com.lm.components.report.applog.ReportImpl
import com.ss.android.common.applog.aa
import com.ss.android.common.applog.x
import com.ss.android.common.applog.y
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

object ReportManager {
    private const val TAG = "yxcore-yxreport-ReportManager"

    /**
     * Assigned in both init paths, so it is available on both main and secondary processes once
     * init has run.
     */
    private lateinit var applicationContext: Context
    /**
     * Set only by the main-process path. It stops a second initInternal, but not the deviceInfo
     * and eventSender replacement that init does on every call.
     */
    var isInitialized = false
        private set
    var logger: Logger2? = null
        private set
    /**
     * Assigned only in initInternal, so flushAppLog throws UninitializedPropertyAccessException if
     * called before a main-process init.
     */
    lateinit var reportConfig: ReportConfig
    private var appInfoReceiver: AppInfoUpdateReceiver? = null
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so the forEach loops in the callbacks are not
     * disturbed by addReportListener adding entries on another thread.
     */
    val reportListeners: MutableList<AppInfoUpdateListener> = CopyOnWriteArrayList()
    /**
     * Returns whatever instance deviceInfo holds now. Because init replaces that instance, a
     * reference taken earlier keeps the old object.
     */
    fun getDeviceInfoSecondary(): DeviceInfo {
        return deviceInfo
    }

    var deviceInfo: DeviceInfo = DeviceInfoImpl()
        private set

    /**
     * Registered through y.a in initInternal. Only the two-string callback changes state; the two
     * boolean callbacks only log.
     */
    private val deviceRegisterListener = object : com.ss.android.deviceregister.e.a_2 {
        override fun a(success: Boolean, extra: Boolean) {
            logger?.warn(TAG, " onRemoteConfigUpdate, success: $success")
        }

        override fun a(success: Boolean) {
            logger?.warn(TAG, " onDidLoadLocally, success: $success")
        }

        override fun a(did: String, iid: String) {
            logger?.warn(TAG, " onDeviceRegistrationInfoChanged, did: $did, iid: $iid")
            // deviceInfo is refreshed before the listeners run, so they read the new values.
            deviceInfo.updateDeviceInfo()
            reportListeners.forEach {
                // Each listener is wrapped on its own, so one that throws is logged and the rest
                // are still notified.
                try {
                    it.onDeviceInfoUpdate()
                } catch (e: Exception) {
                    logger?.info(TAG, "Exception when onDeviceRegistrationInfoChanged", e)
                }
            }
        }
    }
    /**
     * Registered through x.a in initInternal. All three callbacks refresh eventSender once
     * isAppLogValid holds, but only the no-argument one also notifies listeners.
     */
    private val appLogListener = object : com.ss.android.common.applog.a_2.f {
        override fun a() {
            logger?.warn(
                TAG,
                "onConfigUpdate did = ${x.b()}, iid = ${x.d()}"
            )
            // With no listeners this returns before the validity check, so eventSender is not
            // refreshed on this path either.
            if (reportListeners.isEmpty()) {
                return
            }
            if (isAppLogValid()) {
                eventSender.refresh()
            } else {
                return
            }
            reportListeners.forEach {
                try {
                    it.onAppLogInfoUpdate()
                } catch (e: Exception) {
                    logger?.info(TAG, "Exception when onConfigUpdate", e)
                }
            }
        }

        // Refreshes eventSender without notifying listeners.
        override fun a(config: JSONObject) {
            logger?.warn(
                TAG,
                "handleConfigUpdate did = ${x.b()}, iid = ${x.d()}"
            )
            if (isAppLogValid()) {
                eventSender.refresh()
            }
        }

        override fun a(success: Boolean) {
            logger?.warn(
                TAG,
                "onRemoteConfigUpdate did = ${x.b()}, iid = ${x.d()}"
            )
            if (isAppLogValid()) {
                eventSender.refresh()
            }
        }
    }

    private val eventReporter = ReportImpl()

    var eventSender: ApplogInfo = ApplogInfoImpl()
        private set
    val eventSenderSecondary: ApplogInfo
        get() = eventSender

    private val commonParamsManager = AppLogProxy()
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Example: calling init twice on the main process skips initInternal the second time, yet
     * still builds and initializes a new DeviceInfoImpl and ApplogInfoImpl.
     */
    fun init(reportConfig: ReportConfig, networkClient: j, logger: Logger2?) {
        if (reportConfig.isMainProcess) {
            initInternal(reportConfig, networkClient, logger)
        } else {
            initFromContext(reportConfig.context)
        }
        deviceInfo = DeviceInfoImpl()
        deviceInfo.init(reportConfig.context)
        eventSender = ApplogInfoImpl()
        eventSender.init(reportConfig.context)
    }

    private fun initInternal(config: ReportConfig, netDep: j, logger: Logger2?) {
        if (isInitialized) return
        this.reportConfig = config
        applicationContext = config.context.applicationContext
        applicationContext = config.context.applicationContext
        // The flag is set before the remaining setup steps. If a later step throws, the flag stays
        // true and a repeat call returns early.
        isInitialized = true
        this.logger = logger
        setLogger(logger)

        y.a(deviceRegisterListener)
        x.a(appLogListener)

        j.a(netDep)
        // The builder takes the application context, a true flag, the URL config and an
        // AppInfoProvider. It is then given the strategy, custom header and tourist-mode flag, and
        // closed with a().
        val teaConfig = aa.a(
            applicationContext,
            true,
            UrlConfigProvider.instance.getUrlConfig(),
            AppInfoProvider()
        )
            .a(AppLogStrategy(config))
            .a(config.customHeader)
            .a(config.isTouristMode)
            .a()
        com.ss.android.common.applog.a_2.e(config.adjustTerminate)
        com.ss.android.deviceregister.e.a(config.needSharedStorage, config.deleteSharedStorage)
        x.a(teaConfig)
        reportEventStringMap(
            "wsp_core_init_step",
            mapOf("step" to "sdk_applog_init")
        )
        // 10_000 ms on the main looper, so the first flushAppLog runs about ten seconds after
        // init.
        mainHandler.postDelayed(FlushTask, 10_000)
    }

    /**
     * A single shared Runnable, so every post schedules the same object.
     */
    private object FlushTask : Runnable {
        override fun run() {
            flushAppLog()
        }

    }

    private fun initFromContext(context: Context) {
        this.applicationContext = context.applicationContext
        registerAppInfoReceiver()
    }

    private fun setLogger(logger: Logger2?) {
        com.ss.android.common.c.b_2.a(LoggerAdapter(logger))
    }

    /**
     * The receiver is registered only while deviceInfo has no device id and none is registered
     * yet, so repeat calls add at most one receiver through this method.
     */
    private fun registerAppInfoReceiver() {
        if (deviceInfo.getDeviceId()
                .isNullOrEmpty() && appInfoReceiver == null
        ) {
            val intentFilter = IntentFilter()
            appInfoReceiver = AppInfoUpdateReceiver()
            intentFilter.addAction("com.lemon.workspace.apploginfo")
            applicationContext.registerReceiver(appInfoReceiver, intentFilter)
        }
    }

    /**
     * Every call wraps the hook in a new adapter and registers it; nothing here checks for
     * duplicates.
     */
    fun addSessionHook(sessionHook: EventCallback) {
        com.ss.android.common.applog.a_2.a(SessionHookAdapter(sessionHook))
    }

    /**
     * A listener added once both ids exist is called at once, first onAppLogInfoUpdate and then
     * onDeviceInfoUpdate, and is not stored. Exceptions from those calls are not caught here,
     * unlike in the callback loops.
     */
    fun addReportListener(reportListener: AppInfoUpdateListener) {
        if (isAppLogValid()) {
            logger?.warn(
                TAG,
                "CoreInit addReportListener isAppLogValid() = true"
            )
            reportListener.onAppLogInfoUpdate()
            reportListener.onDeviceInfoUpdate()
        } else {
            logger?.warn(
                TAG,
                "CoreInit addReportListener isAppLogValid() = false"
            )
            reportListeners.add(reportListener)
        }
    }

    /**
     * The four values are only logged; the result depends on deviceInfo alone. Example: device id
     * "123" with a null or empty install id gives false, because TextUtils.isEmpty treats null as
     * empty.
     */
    fun isAppLogValid(): Boolean {
        logger?.warn(
            TAG,
            "isAppLogValid TeaAgent.getServerDeviceId() " + x.b()
        )
        logger?.warn(
            TAG,
            "isAppLogValid TeaAgent.getInstallId() " + x.d()
        )
        logger?.warn(
            TAG,
            "isAppLogValid mIDeviceInfo.getServerDeviceId() " + deviceInfo.getDeviceId()
        )
        logger?.warn(
            TAG,
            "isAppLogValid mIDeviceInfo.getInstallId() " + deviceInfo.getInstallId()
        )
        return !TextUtils.isEmpty(deviceInfo.getDeviceId()) && !TextUtils.isEmpty(deviceInfo.getInstallId())
    }

    fun flushAppLog() {
        com.ss.android.common.applog.c_2.a(reportConfig.context, AppLogMonitor)
    }

    private object AppLogMonitor : com.bytedance.b.a.a_2 {
        /**
         * Returns false for a null or empty list. Otherwise it forwards field a and field b of
         * each non-null entry, skips null entries, and returns true even when every entry was
         * null.
         */
        override fun a(reports: MutableList<out com.bytedance.b.a.c_2?>?): Boolean {
            if (reports.isNullOrEmpty()) {
                return false
            }
            reports.forEach {
                it?.let { reportData: com.bytedance.b.a.c_2 ->
                    logger?.warn(
                        TAG,
                        "[AppLogMonitor] reportData.event: ${reportData.a}, reportData.jsonObject: ${reportData.b}"
                    )
                    com.ss.android.common.b.a_2.a(reportData.a, reportData.b)
                }
            }
            return true
        }
    }

    fun getIdProvider() = IdProvider

    fun getParamsProvider() = ParamsProvider

    /**
     * The ids the network stack signs requests with: the registered device id and the client udid.
     */
    object IdProvider {
        /**
         * Reads the current deviceInfo, so it follows the replacement done by init.
         */
        fun getDeviceId(): String? = deviceInfo.getDeviceId()

        fun getClientId(): String? = x.c()
    }

    /**
     * The device model and the extra ids (openudid and the ssids) the network stack asks for.
     */
    object ParamsProvider {
        fun getDeviceModel(): String = android.os.Build.MODEL

        /**
         * Builds a new map on each call. The openudid entry is added only when x.c() is non-null,
         * and the map is then passed to x.a before it is returned.
         */
        fun getExtraParams(): Map<String, String>? {
            val params = HashMap<String, String>()
            x.c()?.let { params["openudid"] = it }
            x.a(params)
            return params
        }
    }

    fun getCommonParam(key: String?, forNet: Boolean): String? {
        return commonParamsManager.addCommonParams(key, forNet)
    }

    fun startReporting(context: Context) {
        eventReporter.init(context)
    }

    fun reportEvent(
        context: Context?, category: String?,
        tag: String?
    ) {
        eventReporter.reportSimpleEvent(context, category, tag)
    }

    /**
     * Takes nullable boxed Long values, while reportEventDetail takes primitive longs; both go to
     * the matching timed-event method of eventReporter.
     */
    fun reportEventBoxed(
        context: Context?, category: String?, tag: String?,
        label: String?, value: Long?, extValue: Long?,
        extra: JSONObject?
    ) {
        eventReporter.reportTimedEventBoxed(
            context, category, tag,
            label, value, extValue, extra
        )
    }

    fun reportEventDetail(
        context: Context?, category: String?, tag: String?,
        label: String?, value: Long, extValue: Long,
        extra: JSONObject?
    ) {
        eventReporter.reportTimedEvent(
            context, category, tag,
            label, value, extValue, extra
        )
    }

    fun setHeaderInfo(context: Context?, headerInfo: JSONObject?) {
        commonParamsManager.sendDomainStat(context, headerInfo)
    }

    /**
     * Stored through setUserId, which getUserId reads back from the same commonParamsManager.
     */
    fun setCommonParam(commonParam: String?) {
        commonParamsManager.setUserId(commonParam)
    }

    fun reportEventMap(eventId: String, data: HashMap<String, Any>?) {
        eventReporter.reportEventMap(eventId, data)
    }

    fun reportEventStringMap(eventId: String, data: Map<String, String>?) {
        eventReporter.reportEvent(eventId, data)
    }

    fun reportEventJson(eventId: String, data: JSONObject?) {
        eventReporter.reportEventJson(eventId, data)
    }

    fun setCommonParams(data: MutableMap<String, String>?, forNet: Boolean) {
        commonParamsManager.addCommonParamsToMap(data, forNet)
    }

    fun setEnabled(enabled: Boolean, context: Context?) {
        commonParamsManager.setCollectEnabled(enabled, context)
    }

    fun onResume(context: Context) {
        eventReporter.resume(context)
    }

    fun onPause(context: Context) {
        eventReporter.pause(context)
    }

    /**
     * reset calls flush on the manager, while flushCommonParams below calls init on it.
     */
    fun reset() {
        commonParamsManager.flush()
    }

    fun getUserId(): String? {
        return commonParamsManager.getUserId()
    }

    fun flushCommonParams() {
        commonParamsManager.init()
    }

    /**
     * Maps five logging callbacks onto Logger2 under TAG. Only c and e pass the throwable on; a, b
     * and d drop it.
     */
    private class LoggerAdapter(private val logger: Logger2?) : com.ss.android.common.c.a_2 {
        override fun a(msg: String, th: Throwable?) {
            logger?.debug(TAG, msg)
        }

        override fun b(msg: String, th: Throwable?) {
            logger?.info(TAG, msg)
        }

        override fun c(msg: String, th: Throwable?) {
            logger?.debug(TAG, msg, th)
        }

        override fun d(msg: String, th: Throwable?) {
            logger?.warn(TAG, msg)
        }

        override fun e(msg: String, th: Throwable?) {
            logger?.info(TAG, msg, th)
        }

    }

    /**
     * Passes the duration callback and the success and failure event callbacks to the matching
     * EventCallback methods unchanged.
     */
    private class SessionHookAdapter(private val sessionHook: EventCallback) : com.ss.android.common.applog.a_2.k {
        override fun a(duration: Long) {
            sessionHook.onDurationUpdate(duration)
        }

        override fun a(eventTime: Long, session: String, appLog: JSONObject) {
            sessionHook.onEvent(eventTime, session, appLog)
        }

        override fun b(eventTime: Long, session: String, appLog: JSONObject) {
            sessionHook.onEventFailed(eventTime, session, appLog)
        }
    }

    /**
     * The first flag is true only when the config is not in debug mode; the other two always
     * return true.
     */
    private class AppLogStrategy(private val reportConfig: ReportConfig) : com.ss.android.common.applog.a_2.j {
        override fun a(): Boolean {
            return !reportConfig.debug
        }

        override fun b(): Boolean {
            return true
        }

        override fun c(): Boolean {
            return true
        }
    }
}
