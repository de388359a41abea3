/*
 * Turns the networking library's per-request monitor callbacks into monitoring events that carry a
 * JSON payload of diagnostics. Each callback casts its request info to b_2 and calls
 * reportApiError or reportApiOk. These build the JSON from the exception, the request context and
 * timing fields through the private put helpers, then hand it to MonitorReporter behind event
 * switches. putTimingInfo calls putNetworkInfo first, so bandwidth and cronet fields arrive with
 * the timing fields. Both report methods catch every Throwable, so a failing step drops the whole
 * event silently.
 */
package com.lm.components.network.d

import android.content.Context
import com.bytedance.common.utility.k
import com.bytedance.common.utility.m
import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo
import com.bytedance.frameworks.baselib.network.http.NetworkParams
import com.bytedance.ttnet.d.b_2
import com.bytedance.ttnet.d.d_2
import com.lm.components.network.NetworkManager
import com.lm.components.network.e.ErrorCodeParser
import org.json.JSONException
import org.json.JSONObject

class MonitorHook(private val mContext: Context) : NetworkParams.MonitorProcessHook {

    override fun monitorApiError(
        startTime: Long,
        endTime: Long,
        url: String?,
        errorKey: String?,
        requestInfo: BaseHttpRequestInfo?,
        exception: Throwable?
    ) {
        this.reportApiError(
            startTime,
            endTime,
            url,
            errorKey,
            requestInfo as b_2?,
            exception
        )
    }

    override fun monitorApiOk(
        startTime: Long,
        endTime: Long,
        url: String,
        errorKey: String?,
        requestInfo: BaseHttpRequestInfo?
    ) {
        this.reportApiOk(
            startTime,
            endTime,
            url,
            errorKey,
            requestInfo as b_2?
        )
    }

    fun reportApiError(
        startTime: Long,
        endTime: Long,
        url: String?,
        errorKey: String?,
        req: b_2?,
        t: Throwable?
    ) {
        try {
            // One-slot holder passed to ErrorCodeParser.parse along with the exception. Whatever
            // sits in slot 0 afterwards becomes the reported remote IP, or an empty string when it
            // is null.
            val remoteIp = arrayOfNulls<String>(1)
            val statusCode = ErrorCodeParser.parse(t, remoteIp)
            val jObj = JSONObject()
            if (t != null) {
                if (!m.a(t.javaClass.name)) {
                    jObj.put("ex_name", t.javaClass.name)
                    // Exception text is attached only when the parsed status is 1 and the
                    // ex_message_open switch is on, or whenever debug_ex_message_open is on. The
                    // cronet init message is added under the same condition.
                    if ((statusCode == 1 && MonitorReporter.isEventEnabled("ex_message_open")) || MonitorReporter.isEventEnabled(
                            "debug_ex_message_open"
                        )
                    ) {
                        val exMessage = com.bytedance.ttnet.h.e.a(t)
                        if (!m.a(exMessage)) {
                            jObj.put("ex_message", exMessage)
                        }

                        val cronetInitExMessage = com.bytedance.ttnet.c_2.a()
                        if (!m.a(cronetInitExMessage)) {
                            jObj.put("cronet_init_ex_message", cronetInitExMessage)
                        }
                    }
                }
            }
            // Codes taken from the exception message are added whenever t is non-null, even when
            // the class-name branch above was skipped.
            this.putErrorCodes(t, jObj)
            // The block runs only when m.a returns true for the slot-0 value. It then overwrites
            // slot 0 with the request's own remoteIp and copies the positive fields b and a of the
            // request context as index and httpIndex. This requires reqContext to be a d_2.
            m.a(remoteIp[0]).takeIf { lm -> lm }?.apply {
                req?.let {
                    remoteIp[0] = it.remoteIp
                    it.reqContext?.let { reqContext ->
                        (reqContext as d_2).let { extraInfo ->
                            if (extraInfo.b > 0) {
                                jObj.put("index", extraInfo.b)
                            }
                            if (extraInfo.a > 0) {
                                jObj.put("httpIndex", extraInfo.a)
                            }
                        }
                    }
                }
            }
            this.putTimingInfo(req, jObj)
            val networkType = k.c(mContext).value
            // Statuses outside 200..399 are logged with the exception message, but only while
            // dataStore reports BOE enabled; this branch does not change the event.
            if (statusCode >= 400 || statusCode < 200) {
                if (NetworkManager.instance().dataStore.isBoeEnabled()) {
                    val tr = t?.message
                    NetworkManager.instance().log?.info("yxcore-yxnetwork-", "status = $statusCode tr = $tr")
                }
            }
            // Download requests report only through the downloadFileError and downloadFileSuccess
            // switches, and each switch is checked on its own.
            if (req != null && req.downloadFile) {
                if (MonitorReporter.isEventEnabled("downloadFileError")) {
                    MonitorReporter.reportErrorEvent(startTime, endTime, url, remoteIp[0] ?: "", errorKey, statusCode, networkType, jObj)
                }
                if (MonitorReporter.isEventEnabled("downloadFileSuccess")) {
                    MonitorReporter.reportSuccessEvent(startTime, endTime, url, remoteIp[0] ?: "", errorKey, statusCode, networkType, jObj)
                }
            } else {
                MonitorReporter.reportErrorEvent(startTime, endTime, url, remoteIp[0] ?: "", errorKey, statusCode, networkType, jObj)
                MonitorReporter.reportSuccessEvent(startTime, endTime, url, remoteIp[0] ?: "", errorKey, statusCode, networkType, jObj)
            }
        } catch (e: Throwable) {
        }
    }

    fun reportApiOk(
        startTime: Long,
        endTime: Long,
        url: String,
        errorKey: String?,
        req: b_2?
    ) {
        try {
            val remoteIp = arrayOfNulls<String>(1)
            // The success path fixes the status at 200 instead of reading it from the request.
            val statusCode = 200
            val jObj = JSONObject()

            // A url containing &config_retry=b marks the event with log_config_retry = 1.
            if (url.contains("&config_retry=b")) {
                jObj.put("log_config_retry", 1)
            }
            m.a(remoteIp[0]).takeIf { lm -> lm }?.apply {
                req?.let {
                    remoteIp[0] = it.remoteIp
                    it.reqContext?.let { reqContext ->
                        (reqContext as d_2).let { extraInfo ->
                            if (extraInfo.b > 0) {
                                jObj.put("index", extraInfo.b)
                            }
                            if (extraInfo.a > 0) {
                                jObj.put("httpIndex", extraInfo.a)
                            }
                        }
                    }
                }
            }
            putTimingInfo(req, jObj)

            val networkType = k.c(null).value
            // As in the error path, downloads report only when the downloadFileSuccess switch is
            // on; other requests always report.
            if (req != null && req.downloadFile) {
                if (MonitorReporter.isEventEnabled("downloadFileSuccess")) {
                    MonitorReporter.reportSuccessEvent(startTime, endTime, url, remoteIp[0] ?: "", errorKey, statusCode, networkType, jObj)
                }
            } else {
                MonitorReporter.reportSuccessEvent(startTime, endTime, url, remoteIp[0] ?: "", errorKey, statusCode, networkType, jObj)
            }
            NetworkManager.instance().log?.debug("yxcore-yxnetwork-", "network report:status:ok url=$url")
        } catch (e: Throwable) {
        }
    }

    /**
     * Writes nothing when either argument is null. A JSONException partway through keeps the
     * fields already put in jObj and skips the rest; the event is still reported.
     */
    private fun putTimingInfo(req: b_2?, jObj: JSONObject?) {
        if (req == null || jObj == null) {
            return
        }
        putNetworkInfo(jObj)
        try {
            jObj.put("appLevelRequestStart", req.appLevelRequestStart)
            jObj.put("beforeAllInterceptors", req.beforeAllInterceptors)
            jObj.put("requestStart", req.requestStart)
            jObj.put("responseBack", req.responseBack)
            jObj.put("completeReadResponse", req.completeReadResponse)
            jObj.put("requestEnd", req.requestEnd)
            jObj.put("recycleCount", req.recycleCount)
            // The timing_ breakdown and request_log are added only for httpClientType 0; other
            // types keep just the coarse stage timestamps above.
            if (req.httpClientType == 0) {
                jObj.put("timing_dns", req.dnsTime)
                jObj.put("timing_connect", req.connectTime)
                jObj.put("timing_ssl", req.sslTime)
                jObj.put("timing_send", req.sendTime)
                jObj.put("timing_waiting", req.ttfbMs)
                jObj.put("timing_receive", req.receiveTime)
                jObj.put("timing_total", req.totalTime)
                jObj.put("timing_isSocketReused", req.isSocketReused)
                jObj.put("timing_totalSendBytes", req.sentByteCount)
                jObj.put("timing_totalReceivedBytes", req.receivedByteCount)
                jObj.put("timing_remoteIP", req.remoteIp)
                jObj.put("request_log", req.requestLog)
            }
            req.extraInfo?.let {
                jObj.put("req_info", it)
            }
            jObj.put("download", req.downloadFile)
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }

    }

    /**
     * Scans the message for ErrorCode= and InternalErrorCode= and copies the signed digits after
     * each marker, skipping space characters and stopping at the first other character. For
     * example "net error ErrorCode= -105 msg" gives cronet_error_code "-105", and "ErrorCode=1 2x"
     * gives "12" because inner spaces are skipped. Values are stored as strings, and a marker
     * followed by no digit adds nothing.
     */
    private fun putErrorCodes(t: Throwable?, jObj: JSONObject?) {
        if (t == null || jObj == null) {
            return
        }
        try {
            val msg = t.message ?: return
            var c: Char
            val len = msg.length
            var start = msg.indexOf("ErrorCode=")
            if (start != -1) {
                val sb = StringBuilder()
                // 10 is the length of "ErrorCode=", so scanning starts right after the marker.
                var pos = start + 10
                while (pos < len) {
                    c = msg[pos]
                    if (Character.isSpaceChar(c)) {
                        pos++
                        continue
                    }
                    if (c == '-' || Character.isDigit(c)) {
                        sb.append(c)
                        pos++
                        continue
                    }
                    break
                }
                if (sb.isNotEmpty()) {
                    jObj.put("cronet_error_code", sb.toString())
                }
            }
            start = msg.indexOf("InternalErrorCode=")
            if (start != -1) {
                val sb = StringBuilder()
                // 18 is the length of "InternalErrorCode=".
                var pos = start + 18
                while (pos < len) {
                    c = msg[pos]
                    if (Character.isSpaceChar(c)) {
                        pos++
                        continue
                    }
                    if (c == '-' || Character.isDigit(c)) {
                        sb.append(c)
                        pos++
                        continue
                    }
                    break
                }
                if (sb.isNotEmpty()) {
                    jObj.put("cronet_internal_error_code", sb.toString())
                }
            }
        } catch (e: Throwable) {
        }

    }

    /**
     * Adds bandwidth readings from two managers and the cronet_open flag from the app config, then
     * writes cronet_plugin_install and cronet_crash as fixed true and false. Any failure returns
     * quietly and keeps whatever fields were already written.
     */
    private fun putNetworkInfo(jObj: JSONObject?) {
        if (jObj == null) {
            return
        }
        try {
            val netBandWidthLimitManager = com.bytedance.frameworks.baselib.network.a.b_2.b()
            jObj.put(
                "nt_band_width",
                netBandWidthLimitManager.c()
            )
            val cdnBandWidthLimitManager = com.bytedance.frameworks.baselib.network.a.a_2.a()
            jObj.put(
                "cdn_nt_band_width",
                cdnBandWidthLimitManager.c()
            )
            val appConfig = com.bytedance.ttnet.a.a_2.a(mContext)
            val cronetOpen = appConfig.d()
            jObj.put("cronet_open", cronetOpen)
            jObj.put("cronet_plugin_install", true)
            jObj.put("cronet_crash", false)
        } catch (e: Throwable) {
            return
        }

    }
}
