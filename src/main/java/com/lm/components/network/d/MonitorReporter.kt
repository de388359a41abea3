/*
 * Static wrappers that forward monitoring events and switch lookups to NetworkManager's monitor,
 * doing nothing when no monitor is set.
 */
package com.lm.components.network.d

import com.lm.components.network.NetworkManager
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object MonitorReporter {

    @JvmStatic
    fun reportErrorEvent(
        startTime: Long,
        endTime: Long,
        url: String?,
        remoteIp: String?,
        tag: String?,
        statusCode: Int,
        networkType: Int,
        jsonObject: JSONObject?
    ) {
        // Error events go through monitor.reportEvent. Any Throwable from the monitor is swallowed
        // so reporting never breaks the caller.
        try {
            NetworkManager.instance().monitor?.reportEvent(
                startTime,
                endTime,
                url,
                remoteIp,
                tag,
                statusCode,
                networkType,
                jsonObject
            )
        } catch (e: Throwable) {
        }
    }

    @JvmStatic
    fun reportSuccessEvent(
        startTime: Long,
        endTime: Long,
        url: String?,
        remoteIp: String?,
        tag: String?,
        statusCode: Int,
        networkType: Int,
        jsonObject: JSONObject?
    ) {
        try {
            // Success events use reportEventDirect instead, with the same arguments and the same
            // swallowing of failures.
            NetworkManager.instance().monitor?.reportEventDirect(
                startTime, endTime, url, remoteIp, tag, statusCode, networkType, jsonObject
            )
        } catch (e: Throwable) {
        }
    }

    /**
     * A missing monitor counts as disabled, so every event behind a switch is skipped.
     */
    @JvmStatic
    fun isEventEnabled(eventName: String?) =
        NetworkManager.instance().monitor?.isEnabled(eventName) ?: false
}
