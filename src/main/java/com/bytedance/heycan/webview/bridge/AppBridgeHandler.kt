/*
 * Implements the JavaScript bridge methods a web page can call through a BridgeHost; each method
 * reads its annotated parameters, pulls values from WebViewConfig (device, network, reporter,
 * deeplinkRouter, account, activity list) and, in most cases, answers through sendResult. The
 * device and app info methods build JSON and reply at once. The fetch method prepares the URL,
 * headers and form map on the calling path, then replies later from inside launchInScope. Methods
 * that need an Activity reply with a "context null" error when the host has none.
 */
package com.bytedance.heycan.webview.bridge

import android.net.Uri
import android.os.Build
import com.bytedance.android.monitorV2.entity.ErrorInfo
import com.bytedance.android.monitorV2.webview.WebViewMonitor
import com.bytedance.heycan.ui.dpToPx
import com.bytedance.heycan.util.DeviceInfoUtil
import com.bytedance.heycan.util.device.DeviceUtils
import com.bytedance.heycan.util.launchInScope
import com.bytedance.heycan.webview.WebActivity
import com.bytedance.heycan.webview.api.WebViewConfig
import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.BridgeHost
import com.bytedance.sdk.bridge.model.BridgeResult
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no fields, so every call reads WebViewConfig afresh and calls don't depend on each other's
 * order.
 */
class AppBridgeHandler {

    @Throws(JSONException::class)
    @BridgeMethod("LMGetInfo")
    fun getLMGetInfo(
        @BridgeContext bridgeContext: BridgeHost,
        @BridgeParam("type") type: String,
    ) {
        // The return inside run leaves the whole method, so no second result follows the error.
        val context = bridgeContext.activity ?: kotlin.run {
            bridgeContext.sendResult(BridgeResult.createErrorResult("context null", null))
            return
        }
        val device = WebViewConfig.device
        val deviceInfo = JSONObject().apply {
            put("ac", DeviceInfoUtil.getNetType(context))
            put("device_type", "android")
            put("uuid", DeviceUtils.getDeviceId())
            put("openudid", DeviceUtils.getStoredDeviceId(context))
            // rom is sent as a string, while sysvr below carries the same SDK_INT as a number.
            put("rom", Build.VERSION.SDK_INT.toString())
            put("update_version_code", device.updateVersionCode())
            put("uid", device.userId())
            put("token", device.token())
            put("header", JSONObject().apply {
                put("lan", DeviceUtils.getLanguage(context))
                put("pf", "android")
                put("sysvr", Build.VERSION.SDK_INT)
                put("ch", device.channel())
                put("ssid", "")
                put("appvr", device.appVersion())
                put("HDR-TDID", device.deviceId())
                put("HDR-TIID", device.installId())
                // Taken at call time in milliseconds, so each call gives a fresh value.
                put("HDR-Device-Time", System.currentTimeMillis())
                put("did", DeviceUtils.getDeviceId())
                put("model", Build.MODEL)
                put("manu", Build.MANUFACTURER)
            })
        }
        // The page receives the info nested under the single key deviceInfo, not at the top level.
        bridgeContext.sendResult(
            BridgeResult.createSuccessResult(
                JSONObject().apply {
                    put("deviceInfo", deviceInfo )
                }
            )
        )
    }

    @Throws(JSONException::class)
    @BridgeMethod("getAppInfo")
    fun getAppInfo(
        @BridgeContext bridgeContext: BridgeHost,
        @BridgeParam("type") type: String,
    ) {
        val context = bridgeContext.activity ?: kotlin.run {
            bridgeContext.sendResult(BridgeResult.createErrorResult("context null", null))
            return
        }
        val device = WebViewConfig.device
        val data = JSONObject().apply {
            put("aid", device.appId())
            put("user_id", device.userId())
            put("device_id", device.deviceId())
            // A fixed 50 dp converted to pixels, so the value is not read from the actual window.
            put("statusBarHeight", dpToPx(50))
            put("netType", DeviceInfoUtil.getNetType(context))
            put("appVersion", device.appVersion())
            put("os_version", Build.VERSION.RELEASE)
            put("device_model", Build.MODEL)
            put("install_id", device.installId())
            put("innerAppName", device.userType())
            put("device_platform", "android")
            // Keeps only the text before the first underscore, e.g. "store_beta" becomes "store";
            // a channel without an underscore is sent unchanged.
            put("channel", device.channel().split("_")[0])
            put("appName", device.appName())
            put("device_type", Build.MODEL)
            put("versionCode", device.versionCode())
        }
        bridgeContext.sendResult(
            BridgeResult.createSuccessResult(data)
        )
    }

    @BridgeMethod("fetch", sync = "ASYNC")
    fun appFetch(
        @BridgeContext bridgeContext: BridgeHost,
        @BridgeParam("url") url: String,
        @BridgeParam("method") method: String,
        @BridgeParam("params") params: JSONObject,
        @BridgeParam("data") data: JSONObject,
        @BridgeParam("header") header: JSONObject,
        @BridgeParam("needCommonParams") needCommonParams: Boolean,
    ) {
        val resultData = JSONObject()
        val network = WebViewConfig.network

        // Each param is appended, encoded, after ? or &, and a trailing & is always left. For
        // example, "/list?page=2" with {q:"a b"} becomes "/list?page=2&q=a%20b&", and empty params
        // turn "/list" into "/list?".
        val builder = StringBuilder(url)
        if (builder.contains("?")) {
            builder.append("&")
        } else {
            builder.append("?")
        }
        params.keys().forEach {
            builder.append(Uri.encode(it))
            builder.append("=")
            builder.append(Uri.encode(params.optString(it)))
            builder.append("&")
        }

        // Header values are flattened to strings with optString, so nested JSON values arrive as
        // their text form.
        val headers = mutableMapOf<String, String>()
        header.keys().forEach {
            headers[it] = header.optString(it)
        }

        // This map is only used by the urlencoded POST branch; the JSON POST branch sends data
        // itself.
        val formData = mutableMapOf<String, String>()
        data.keys().forEach {
            formData[it] = data.optString(it)
        }

        // The reply is sent from inside the launched block, so appFetch returns before any result
        // reaches the page.
        launchInScope {
            try {
            val finalUrl = builder.toString()
            // Method matching is exact and case-sensitive, so "get" or "post" falls to the error
            // branch.
            if (method == "GET") {
                val response = network.postForm(finalUrl, needCommonParams, headers)
                resultData.put("response", response.ret)
                resultData.put("status", response.status)
                bridgeContext.sendResult(BridgeResult.createSuccessResult(resultData))
            } else if (method == "POST") {
                // The Content-Type key and value must match exactly; a value such as
                // "application/x-www-form-urlencoded; charset=utf-8" takes the JSON branch.
                val contentType = headers["Content-Type"]
                val response =
                    if (contentType == "application/x-www-form-urlencoded") network.postFormSync(
                        needCommonParams,
                        finalUrl,
                        formData,
                        headers
                    )
                    else network.postJson(finalUrl, data, needCommonParams, headers)
                resultData.put("response", response.ret)
                resultData.put("status", response.status)
                bridgeContext.sendResult(BridgeResult.createSuccessResult(resultData))
            } else {
                // Any method other than GET or POST gets this error, and an ErrorInfo is reported
                // for the same webView.
                bridgeContext.sendResult(BridgeResult.createErrorResult("method empty"))
                WebViewMonitor.getInstance().reportError(
                    bridgeContext.webView,
                    ErrorInfo()
                )
            }
            } catch (ex: IOException) {
                // Only IOException is caught here; a missing message falls back to "fetch failed".
                bridgeContext.sendResult(BridgeResult.createErrorResult(ex.message ?: "fetch failed"))
            }
        }
    }

    @BridgeMethod("sendLogV3")
    fun sendLogV3(
        @BridgeContext bridgeContext: BridgeHost,
        @BridgeParam("eventName") eventName: String,
        @BridgeParam("params") params: JSONObject,
    ) {
        // Sends no result back to the page.
        WebViewConfig.reporter.reportEvent(eventName, params)
    }

    @BridgeMethod("reportApplog")
    fun reportAppLog(
        @BridgeContext bridgeContext: BridgeHost,
        @BridgeParam("lastHours") lastHours: Int,
    ) {
        // 0 means the page gave no range; report the last 2 hours then
        WebViewConfig.reporter.reportStatus(if (lastHours == 0) 2 else lastHours)
        // Replies with an empty object once the report has been requested.
        bridgeContext.sendResult(BridgeResult.createSuccessResult(JSONObject()))
    }

    @BridgeMethod("LMCloseWebView")
    fun LMCCloseWebView(@BridgeContext bridgeContext: BridgeHost) {
        // Sends no result; a host without an activity makes this a no-op.
        bridgeContext.activity?.finish()
    }

    @BridgeMethod("multipleClose")
    fun multipleCloseWebView(
        @BridgeContext bridgeContext: BridgeHost,
        @BridgeParam("pageCount") pageCount: Int,
    ) {
        // The last entry is treated as the top of the stack, and entries are weak references read
        // with get().
        val activities = WebViewConfig.getActivities()
        // -1 closes every WebActivity on top of the stack
        var actualPageCount = pageCount
        // Int.MAX_VALUE lets the loop run until the list empties or a non-WebActivity is reached;
        // a pageCount of 0 or below, other than -1, closes nothing.
        if (pageCount == -1) actualPageCount = Int.MAX_VALUE
        // With the stack [Main, Web, Web, Web] and pageCount 2, the last two are finished; a
        // cleared reference gives null, fails the is check and stops the loop.
        while (actualPageCount > 0 && activities.isNotEmpty()) {
            val activity = activities.last().get()
            if (activity is WebActivity) {
                activity.finish()
                // Dropping the entry right after finish keeps the list in step with the pages that
                // were closed.
                activities.removeLast()
                actualPageCount--
            } else {
                break
            }
        }
        // Replies with success even when fewer pages were closed than asked.
        bridgeContext.sendResult(BridgeResult.createSuccessResult(JSONObject()))
    }

    @BridgeMethod("close")
    fun closeWebView(@BridgeContext bridgeContext: BridgeHost) {
        // Same as LMCloseWebView: it finishes only the host activity and sends no result.
        bridgeContext.activity?.finish()
    }

    @BridgeMethod("openSchema")
    fun openSchema(
        @BridgeContext bridgeContext: BridgeHost,
        @BridgeParam("schema") schema: String,
    ) {
        val context = bridgeContext.activity ?: kotlin.run {
            bridgeContext.sendResult(BridgeResult.createErrorResult("context null", null))
            return
        }
        // The raw schema string is parsed into a Uri and handed to the router with no reply to the
        // page.
        WebViewConfig.deeplinkRouter.invoke(context, Uri.parse(schema))
    }

    @BridgeMethod("login")
    fun gotoLoginPage(@BridgeContext bridgeContext: BridgeHost) {
        // The result is sent only when checkLogin calls back, with success or "login fail"
        // depending on its flag.
        WebViewConfig.account.checkLogin { success ->
            if (success) {
                bridgeContext.sendResult(BridgeResult.createSuccessResult(JSONObject()))
            } else {
                bridgeContext.sendResult(BridgeResult.createErrorResult("login fail"))
            }
        }
    }
}
