/*
 * Sends a monitored API call as a "timon_call_event" through EventTracker after deciding for each
 * event whether it is sampled. isSatisfyUpload must run first: it looks up the rate, stores it in
 * applogSampleRate, and upload then copies that rate into the event's params. Sending depends on
 * the app-log settings' enable switch, while isConfigEnabled reports a separate flag,
 * enableRuleEngineParams.
 */
package com.bytedance.timonlibrary.monitor.api.call.upload

import com.bytedance.timonlibrary.core.EventTracker
import com.bytedance.timonlibrary.core.TimonLogger
import com.bytedance.timonlibrary.monitor.api.call.PrivacyEvent
import com.bytedance.timonlibrary.monitor.settings.SettingsInitializer
import org.json.JSONObject

class AppLogCallUploader : UploadStrategy {

    /**
     * This is always false here, whereas NpthCallUploader takes its answer from settings.
     */
    override fun isDeferred(): Boolean {
        return false
    }

    override fun upload(logEvent: PrivacyEvent) {
        val eventInfo = logEvent.toRuleParamsWithTime()
        // This sends the rate stored by isSatisfyUpload, so calling upload first sends whatever
        // applogSampleRate held before.
        eventInfo["rule_engine_param_sampleRate"] = logEvent.applogSampleRate.toString()

        val newJson = JSONObject()
        eventInfo.apply {
            this.forEach { (key, value) ->
                if (value == null) {
                    // A null becomes an empty string because JSONObject.put with a null value
                    // removes the key instead of storing it.
                    newJson.put(key,"")
                } else {
                    newJson.put(key, value)
                }
            }
        }

        EventTracker.trackEvent("timon_call_event", newJson)
        TimonLogger.debug(
            TAG_APPLOG,
            "handleEvent upload " + "logEvent" +
                    " = \"event_name\":\"timon_call_event\", " +
                    "\"params\"=\"${formatParams(logEvent.toRuleParamsWithTime())}\""
        )
    }

    override fun isSatisfyUpload(logEvent: PrivacyEvent): Boolean {
        val appLogConfig = SettingsInitializer.getAppLogSettings()
        if (!appLogConfig.enable) {
            // disable APPLOG
            TimonLogger.debug(TAG_APPLOG, "MonitorConfig has closed")
            return false
        }
        val privacyType = logEvent.privacyType
        val methodName = logEvent.method
        val className = logEvent.clazzName

        // For example, class "Foo" and method "bar" give the key "Foo#bar". With settings
        // {"default":1000,"location":10} and privacyType "location", that key is absent, so the
        // rate is 10.
        val classMethod = "$className#$methodName"
        TimonLogger.debug(TAG_APPLOG, "isSatisfyUpload privacyType:$privacyType")
        // The lookup order is the "<class>#<method>" key, then privacyType, then "default". Any
        // exception, such as a missing "default" or a non-integer value, gives 0, which isSampled
        // never passes.
        val rate  = appLogConfig.effectiveSampleRate.run {
            try {
                when {
                    this.keySet().contains(classMethod) -> {
                        TimonLogger.debug(TAG_APPLOG, "isSatisfyUpload use $classMethod rate")
                        this.get(classMethod).asInt
                    }

                    this.keySet().contains(privacyType) -> {
                        TimonLogger.debug(TAG_APPLOG, "isSatisfyUpload use $privacyType rate")
                        this.get(privacyType).asInt
                    }

                    else -> {
                        TimonLogger.debug(TAG_APPLOG, "isSatisfyUpload use default rate")
                        this.get("default").asInt
                    }
                }
            } catch (e: Exception) {
                0
            }
        }

        logEvent.applogSampleRate = rate
        return UploadStrategy.isSampled(logEvent.applogSampleRate).also {
            TimonLogger.debug(TAG_APPLOG, "isSatisfy: $it")
        }
    }

    override fun isConfigEnabled(): Boolean {
        val appLogConfig = SettingsInitializer.getAppLogSettings()
        return appLogConfig.enableRuleEngineParams
    }

    /**
     * Builds a debug string such as "{a=1, b=null, }": a null value prints as "null", a trailing
     * comma stays before the brace, and an empty map gives "".
     */
    private fun formatParams(map: HashMap<String, String?>): String {
        if (map.isNullOrEmpty()) return ""
        val builder = StringBuilder("{")
        map.forEach {
            builder.append(it.key).append("=").append(it.value).append(", ")
        }
        builder.append("}")
        return builder.toString()
    }

    companion object {
        private const val TAG_APPLOG = "ApiMonitorCall-applog"
    }
}
