/*
 * Connects the networking library's API-process callbacks to NetworkManager. Request outcomes
 * become monitor logs, URLs and parameter maps get common parameters, and an init signal resets
 * the device component. Each override either forwards to an internal method, delegates to
 * NetworkManager's dataStore or device, or returns its input or null unchanged. The class keeps no
 * state of its own, so its behaviour depends on what NetworkManager.instance() holds at call time.
 */
package com.lm.components.network.d

import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo
import com.bytedance.frameworks.baselib.network.http.NetworkParams
import com.bytedance.ttnet.d.b_2
import com.lm.components.network.NetworkManager
import org.json.JSONException
import org.json.JSONObject

class ApiProcessHooker : NetworkParams.ApiProcessHook {

    companion object {}

    override fun handleApiError(
        logType: String?,
        e: Throwable?,
        time: Long,
        info: BaseHttpRequestInfo?
    ) {
        // The cast to b_2? throws ClassCastException when a non-null info of another
        // BaseHttpRequestInfo type arrives; a null info passes through.
        handleErrorInternal(logType, e, time, info as b_2?)
    }

    override fun handleApiOk(
        logType: String?,
        time: Long,
        info: BaseHttpRequestInfo?
    ) {
        handleOkInternal(logType, time, info as b_2?)
    }


    /**
     * The exception message itself is parsed as a JSON object for the monitor log. A null message
     * reports nothing; a message that is not JSON is reported as its "message".
     */
    fun handleErrorInternal(logType: String?, e: Throwable?, time: Long, info: b_2?) {
        val json = e?.message
        if (json != null) {
            val payload = try {
                JSONObject(json)
            } catch (ex: JSONException) {
                JSONObject().put("message", json)
            }
            NetworkManager.instance().monitor?.reportLog(logType, payload)
        }
    }

    /**
     * A success always logs an empty JSON object under logType; time and info are not used.
     */
    fun handleOkInternal(logType: String?, time: Long, info: b_2?) {
        NetworkManager.instance().monitor?.reportLog(logType, JSONObject())
    }

    override fun onTryInit() {
        NetworkManager.instance().device?.reset()
    }

    override fun addCommonParams(url: String?, isSsl: Boolean): String? {

        NetworkManager.instance().log?.info(
            "yxcore-yxnetwork-TTNetApiProcessHooker",
            "$url,$isSsl"
        )

        val settings = NetworkManager.instance().dataStore

        // Ignored URLs skip both rewrite paths and come back exactly as given.
        if (settings.isIgnoredUrl(url)) {
            return url
        }
        var newUrl: String? = null
        // Host-mapped URLs take their query parameters from dataStore and all others go to device.
        // When device is null the result is null, not the original url.
        if (settings.hasHostMapping(url)) {
            newUrl = settings.appendQueryParams(url)
        } else {
            newUrl = NetworkManager.instance().device?.getStringParam(url, isSsl)
        }
        NetworkManager.instance().log?.info(
            "yxcore-yxnetwork-TTNetApiProcessHooker",
            "addCommonParams = $newUrl"
        )
        return newUrl
    }

    override fun addRequestVertifyParams(
        url: String?,
        isSsl: Boolean,
        vararg extra: Any?
    ): String? {
        return url
    }

    override fun putCommonParams(map: MutableMap<String, String>?, isSsl: Boolean) {

        NetworkManager.instance().log?.info(
            "yxcore-yxnetwork-TTNetApiProcessHooker",
            "$map,$isSsl"
        )

        // Fills the caller's map in place through device; nothing happens when device is null.
        NetworkManager.instance().device?.updateExtraParams(map, isSsl)
    }

    override fun getCommonParamsByLevel(level: Int): MutableMap<String, String>? {
        return null
    }
}
