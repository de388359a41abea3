/*
 * Holds the Gson-parsed settings for custom exception reporting: an enable flag, a
 * stack-collection flag that starts as true, and optional sample rates backed by a shared default
 * table.
 */
package com.bytedance.timonlibrary.monitor.settings

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class CustomExceptionSettings {
    @SerializedName("enable")
    var enable: Boolean = false

    /**
     * When absent from the JSON this stays null and effectiveSampleRate supplies the companion
     * defaults.
     */
    @SerializedName("sample_rate")
    private var sampleRate: JsonObject? = null

    // Configured rates, or the built-in defaults when none were delivered
    val effectiveSampleRate: JsonObject
        get() = sampleRate ?: CustomExceptionSettings.defaultSampleRate

    @SerializedName("enable_collect_stack")
    val enableCollectStack: Boolean = true

    override fun toString(): String {
        return "enable:$enable | enableCollectStack:$enableCollectStack | sampleRate:$effectiveSampleRate"
    }

    companion object {
        /**
         * Here "default" is 1000, ten times the app-log value of 100, while the getNetworkType key
         * is 0 in both.
         */
        val defaultSampleRate: JsonObject = JsonObject().apply { this.addProperty("default", 1000); this.addProperty("android/telephony/TelephonyManager#getNetworkType", 0) }
    }
}
