/*
 * Turns hooked calls to sensitive platform APIs into delayed privacy reports. Its init flattens
 * seven ApiGroup objects into one ApiConfig per id, and apiIds exposes those ids. onApiInvoked
 * builds a DetectionContext and a Throwable on the hooked thread, then posts a ReportRunnable.
 * That runnable tags the Throwable on the handler's thread and reports it through reportDetection
 * and EventReporter.
 */
package com.bytedance.helios.sdk.detector

import android.net.Uri
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.common.utils.HandlerUtils
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.HeliosHook
import com.bytedance.helios.sdk.report.EventReporter

object SensitiveApiDetector : HookDetector() {
    /**
     * Built from apiConfigs' keys on the first read of apiIds and never rebuilt afterwards.
     */
    private var cachedApiIds: IntArray? = null

    init {
        registerGroup(CoreApiGroup)
        registerGroup(PhoneStateApiGroup)
        registerGroup(ExtendedApiGroup)
        registerGroup(AppListApiGroup)
        registerGroup(ContentProviderApiGroup)
        registerGroup(SupplementaryApiGroup)
        registerGroup(SensorApiGroup)
    }

    override val apiIds: IntArray
        get() {
            if (cachedApiIds == null) {
                val size = apiConfigs.size()
                cachedApiIds = IntArray(size)
                for (i in 0 until size) {
                    cachedApiIds!![i] = apiConfigs.keyAt(i)
                }
            }
            return cachedApiIds!!
        }

    override fun onApiInvoked(
        javaClass: Any?,
        thiz: Any?,
        args: Array<out Any?>?,
        id: Int,
        costTime: Long,
        isOnMainThread: Boolean,
        caller: String?,
    ) {
        val config: ApiConfig = this.getApiConfig(id)
        val threadName = Thread.currentThread().name
        val sdkName: String = HeliosHook.getSdkName(id)
        // caller must not be null here; the !! throws before anything is posted.
        val context = DetectionContext(
            javaClass,
            thiz,
            args,
            id,
            costTime,
            isOnMainThread,
            null,
            caller!!,
            threadName,
            sdkName = sdkName
        )
        // The default message is "<groupId>.<apiName> SensitiveApiException", for example
        // "ps.Build_SERIAL SensitiveApiException" for id 102002.
        var exceptionInfo = "${config.groupId}.${config.apiName} SensitiveApiException"
        // Only ids 240004 and 240015 with at least one argument get this step. Their first
        // argument is looked up in authorityPermissionTypes, and on a hit the permission type is
        // stored in extras and replaces the API name in the message.
        if ((id == 240004 || id == 240015) && (args?.size ?: 0) >= 1) {
            var host = args?.get(0)
            if (host is Uri) { // a Uri argument is looked up by its authority
                host = host.authority
            }
            if (ContentProviderApiGroup.authorityPermissionTypes.containsKey(host)) {
                val permissionType: String? = ContentProviderApiGroup.authorityPermissionTypes.get(host)
                context.extras["permissionType"] = permissionType
                exceptionInfo = "${config.groupId}.$permissionType SensitiveApiException"
            }
        }
        // Created here rather than in ReportRunnable, so its stack trace is filled on the hooked
        // thread and records the caller's stack.
        val exception = Throwable(exceptionInfo)
        HandlerUtils.getHandler().post(ReportRunnable(exception, config, context))
    }

    override fun reportDetection(
        context: DetectionContext,
        exception: Throwable,
    ) {
        reportEvent(context, exception)
    }

    private fun reportEvent(
        context: DetectionContext,
        exception: Throwable,
    ) {
        val event: PrivacyEvent = context.toPrivacyEvent(exception)
        // This key is present only when onApiInvoked matched a content provider authority.
        if (context.extras.containsKey("permissionType")) {
            event.permissionType = context.extras.get("permissionType") as String
        }
        EventReporter.report(event, HeliosEnvImpl.crpConfig.reportDelayedMills)
    }

    private class ReportRunnable constructor(
        private val exception: Throwable,
        private val config: ApiConfig,
        private val context: DetectionContext,
    ) : Runnable {
        override fun run() {
            // Passes the detector's class name, the API name, a file name built from the group id
            // (for example "ps.kt") and 0 to addStackTraceElement before reporting.
            HookDetector.addStackTraceElement(
                exception,
                SensitiveApiDetector::class.java.canonicalName,
                config.apiName,
                "${config.groupId}.kt",
                0
            )
            reportDetection(context, exception)
        }
    }

    private fun registerGroup(group: ApiGroup) {
        registerApis(group.groupId, group.groupLabel, group.apiIds, group.apiNames)
    }

    /**
     * Pairs apiIds[i] with apiNames[i]. Names beyond apiIds' length are ignored, and a shorter
     * apiNames throws ArrayIndexOutOfBoundsException.
     */
    private fun registerApis(
        groupId: String,
        groupLabel: String,
        apiIds: IntArray,
        apiNames: Array<String>,
    ) {
        val size = apiIds.size
        for (i in 0 until size) {
            val config = ApiConfig(
                groupId = groupId,
                groupLabel = groupLabel,
                id = apiIds.get(i),
                apiName = apiNames.get(i)
            )
            putApiConfig(apiIds.get(i), config)
        }
    }
}
