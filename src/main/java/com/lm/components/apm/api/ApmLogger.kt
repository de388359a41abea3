/*
 * Forwards APM reports straight to static calls on b_2 and keeps no state, so the methods can be
 * called in any order. Every method except reportEvent catches and drops any Throwable, so a
 * reporting failure does not reach the caller.
 */
package com.lm.components.apm.api

import com.bytedance.apm.b_2
import org.json.JSONObject

class ApmLogger {
    fun reportServiceMetric(
        startTime: Long,
        endTime: Long,
        sendUrl: String,
        sendIp: String,
        traceCode: String,
        status: Int,
        networkType: Int,
        extJson: JSONObject
    ) {
        try {
            // Takes the same arguments as reportServiceStatus but goes to b_2.b instead of b_2.a.
            b_2.b(
                startTime,
                endTime,
                sendUrl,
                sendIp,
                traceCode,
                status,
                extJson
            )
        } catch (th: Throwable) {

        }
    }

    fun reportServiceStatus(
        startTime: Long,
        endTime: Long,
        sendUrl: String,
        sendIp: String,
        traceCode: String,
        status: Int,
        networkType: Int,
        extJson: JSONObject
    ) {
        try {
            b_2.a(
                startTime,
                endTime,
                sendUrl,
                sendIp,
                traceCode,
                status,
                extJson
            )
        } catch (th: Throwable) {
        }
    }


    fun reportLog(type: String, logJson: JSONObject) {
        try {
            b_2.a(type, logJson)
        } catch (th: Throwable) {
        }
    }

    // 数值指标
    fun reportDuration(
        serviceName: String,
        status: Int,
        duration: JSONObject,
        logExtr: JSONObject
    ) {
        try {
            // The fourth argument is always null; duration and logExtr fill the third and fifth
            // places.
            b_2.a(
                serviceName,
                status,
                duration,
                null,
                logExtr
            )
        } catch (th: Throwable) {
        }
    }

    /**
     * There is no try block here, so a Throwable from b_2.a reaches the caller.
     */
    fun reportEvent(eventName: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
        b_2.a(
            eventName,
            category,
            metric,
            extra
        )
    }
}
