/*
 * Reports a monitored API call through EventBody, with the call's stack text, rule params and
 * event-type params. This happens only when the custom-exception settings are enabled and the
 * event is sampled. The rate lookup matches AppLogCallUploader: "<class>#<method>", then
 * privacyType, then "default", with any exception giving 0. isSatisfyUpload stores the chosen rate
 * in npthSampleRate and upload sends it, so the two must run in that order.
 */
package com.bytedance.timonlibrary.monitor.api.call.upload

import com.bytedance.crash.entity.EventBody
import com.bytedance.crash.l.j
import com.bytedance.crash.runtime.a.a_2
import com.bytedance.timonlibrary.core.TimonLogger
import com.bytedance.timonlibrary.monitor.api.call.PrivacyEvent
import com.bytedance.timonlibrary.monitor.settings.SettingsInitializer

class NpthCallUploader : UploadStrategy {

    override fun upload(logEvent: PrivacyEvent) {
        val element = StackTraceElement(this.javaClass.name, "", "", 0)
        // Without a collected stack, the text falls back to "ApiCalledMonitorException". For
        // privacyType "location" and method "getLastKnownLocation", the name is
        // "privacy_api_call_monitor-location:getLastKnownLocation".
        val eventBody = EventBody.wrapEnsure(
            element,
            logEvent.stackTrace ?: "ApiCalledMonitorException",
            "privacy_api_call_monitor" + "-" + logEvent.privacyType + ":" + logEvent.method,
            logEvent.threadName,
            false,
            "EnsureNotReachHere",
            "privacy_api_call_monitor"
        )

        // Rule params and the sample rate go through c, and event-type params go through a, each
        // entry by key and value.
        logEvent.toRuleParamsWithTime().forEach {
            eventBody.c(it.key, it.value)
        }
        eventBody.c(
            "rule_engine_param_sampleRate",
            logEvent.npthSampleRate.toString()
        )

        logEvent.toEventTypeParams().forEach {
            eventBody.a(it.key, it.value)
        }

        eventBody.a(a_2.d())
        j.a(eventBody)
        TimonLogger.debug(
            TAG_NPTH,
            "handleEvent upload logEvent = ${eventBody.f()}"
        )
    }

    override fun isSatisfyUpload(logEvent: PrivacyEvent): Boolean {
        // 1 检查是否有NPTH监控
        val npthConfig = SettingsInitializer.getCustomExceptionSettings()
        if (!npthConfig.enable) {
            TimonLogger.debug(TAG_NPTH, "MonitorConfig has closed")
            return false
        }
        val privacyType = logEvent.privacyType
        val methodName = logEvent.method
        val className = logEvent.clazzName
        val classMethod = "$className#$methodName"

        TimonLogger.debug(TAG_NPTH, "isSatisfyUpload privacyType:$privacyType")

        // A missing "default" entry or a value that is not an integer lands in the catch and gives
        // 0, so isSatisfyUpload returns false.
        val rate  = npthConfig.effectiveSampleRate.run {
            try {
                when {
                    this.keySet().contains(classMethod) -> {
                        TimonLogger.debug(TAG_NPTH, "isSatisfyUpload use $classMethod rate")
                        this.get(classMethod).asInt
                    }

                    this.keySet().contains(privacyType) -> {
                        TimonLogger.debug(TAG_NPTH, "isSatisfyUpload use $privacyType rate")
                        this.get(privacyType).asInt
                    }

                    else -> {
                        TimonLogger.debug(TAG_NPTH, "isSatisfyUpload use default rate")
                        this.get("default").asInt
                    }
                }
            } catch (e: Exception) {
                0
            }
        }

        logEvent.npthSampleRate = rate
        return UploadStrategy.isSampled(logEvent.npthSampleRate).also {
            TimonLogger.debug(TAG_NPTH, "isSatisfy: $it")
        }
    }

    /**
     * Deferral follows the npth config's enableCollectStack flag.
     */
    override fun isDeferred(): Boolean {
        val npthConfig = SettingsInitializer.getCustomExceptionSettings()
        return npthConfig.enableCollectStack
    }

    override fun isConfigEnabled(): Boolean {
        // This always returns true, so only the enable switch and sampling gate this uploader.
        return true
    }

    companion object {
        private const val TAG_NPTH = "ApiMonitorCall-npth"
    }
}
