package com.bytedance.helios.sdk.detector

import android.util.SparseArray
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.HeliosHook
import com.bytedance.helios.sdk.report.EventReporter

/**
 * A detector of hooked API calls: the configs of the ids it watches, and how a call becomes a
 * report. By default each call is reported as a privacy event through the event reporter.
 */
abstract class HookDetector {
    protected val apiConfigs = SparseArray<ApiConfig>()

    abstract val apiIds: IntArray

    fun getApiConfig(id: Int): ApiConfig = apiConfigs.get(id)

    fun putApiConfig(id: Int, config: ApiConfig) {
        apiConfigs.put(id, config)
    }

    fun registerApi(id: Int, config: ApiConfig) = putApiConfig(id, config)

    open fun onApiInvoked(
        javaClass: Any?,
        thiz: Any?,
        args: Array<out Any?>?,
        id: Int,
        costTime: Long,
        isOnMainThread: Boolean,
        caller: String?,
    ) {
        val context = DetectionContext(
            javaClass, thiz, args, id, costTime, isOnMainThread, null, caller ?: "",
            Thread.currentThread().name, HeliosHook.getSdkName(id)
        )
        report(context, Throwable("${apiConfigs.get(id)?.apiName ?: id} SensitiveApiException"))
    }

    open fun report(dc: DetectionContext, e: Throwable?) {
        reportDetection(dc, e ?: Throwable("${dc.apiId} SensitiveApiException"))
    }

    protected open fun reportDetection(context: DetectionContext, exception: Throwable) {
        EventReporter.report(context.toPrivacyEvent(exception), HeliosEnvImpl.crpConfig.reportDelayedMills)
    }

    companion object {
        /** Puts a frame for the API on top of the exception's stack trace. */
        @JvmStatic
        fun addStackTraceElement(exception: Throwable, className: String?, methodName: String, fileName: String, line: Int) {
            exception.stackTrace = arrayOf(StackTraceElement(className ?: "", methodName, fileName, line)) + exception.stackTrace
        }
    }
}
