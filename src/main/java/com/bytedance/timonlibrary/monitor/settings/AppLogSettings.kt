/*
 * Holds the Gson-parsed settings for app-log reporting. These are two on/off flags that default to
 * false, plus an optional per-key sample-rate object that falls back to a shared default table
 * when the JSON omits it.
 */
package com.bytedance.timonlibrary.monitor.settings

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class AppLogSettings {
    @SerializedName("enable")
    var enable: Boolean = false

    @SerializedName("enable_rule_engine_params")
    var enableRuleEngineParams: Boolean = false

    /**
     * This stays null when the JSON has no sample_rate key, so callers read effectiveSampleRate
     * instead.
     */
    @SerializedName("sample_rate")
    private var sampleRate: JsonObject? = null

    // Configured rates, or the built-in defaults when none were delivered
    val effectiveSampleRate: JsonObject
        get() = sampleRate ?: AppLogSettings.defaultSampleRate


    override fun toString(): String {
        // The label uploadParamsEnable reports the value of enableRuleEngineParams.
        return "enable:$enable|uploadParamsEnable:$enableRuleEngineParams|sampleRate:$effectiveSampleRate"

    }



    companion object {
        /**
         * This one object is shared by every instance and returned directly by
         * effectiveSampleRate, so changing it changes the defaults everywhere.
         */
        val defaultSampleRate: JsonObject = JsonObject().apply {
            this.addProperty(
                "default",
                100
            )
            this.addProperty(
                "android/telephony/TelephonyManager#getNetworkType",
                0
            )
        }
    }
}
