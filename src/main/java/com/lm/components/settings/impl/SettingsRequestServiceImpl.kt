/*
 * Makes one settings request for the SDK and turns the reply into a c_2 result. a() checks
 * context, URL and network, adds the stored ctx_infos to v3 URLs, upgrades http to https, fetches
 * through SettingsManager.network and accepts only replies whose message is "success". It then
 * picks the settings or app object, folds A/B test data into it with mergeAbTestInfo and, for v3
 * URLs, stores the returned ctx_infos in Keva for the next request. Every early exit or exception
 * returns the default c_2 made at the start.
 */
package com.lm.components.settings.impl

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils

import com.bytedance.news.common.settings.api.b_2
import com.bytedance.news.common.settings.api.c_2
import com.bytedance.news.common.settings.api.e

import com.lm.components.settings.SettingsManager
import com.lm.components.settings.callback.UrlProvider

import org.json.JSONException
import org.json.JSONObject

class SettingsRequestServiceImpl(
    private var urlProvider: UrlProvider?,
    private var ctxInfosKey: String
) : b_2 {

    /**
     * Returns the newly built c_2 only on full success; each failed check returns the one made
     * here, and exceptions are logged and then return it as well.
     */
    override fun a(): c_2 {
        var result = c_2()
        try {
            if (SettingsManager.config.context == null) return result
            var url = urlProvider?.getRequestUrl()
            SettingsManager.logger?.logInfo("yxcore-yxsettings-", "request() getRequestUrl = $url")
            // A null or empty URL ends the request; after this check url is smart-cast to
            // non-null.
            if (url.isNullOrEmpty()) return result
            if (!isNetworkAvailable(SettingsManager.config.context)) return result
            // Only URLs with this path get ctx_infos appended, data.settings read, and vid_info
            // and ctx_infos kept.
            val isV3Plus = url.contains("/service/settings/v3/")
            val sb = StringBuilder().append(url)
            if (isV3Plus) {
                appendCtxInfos(url, sb)
            }
            var finalUrl = sb.toString()
            // Upgrade a plain http URL to https
            if (!TextUtils.isEmpty(finalUrl) && !finalUrl.startsWith("https") && finalUrl.startsWith("http")) {
                finalUrl = finalUrl.replaceFirst("http".toRegex(), "https")
            }
            val responseText = SettingsManager.network?.fetch(finalUrl)
            // A null network client or an empty body returns the default result.
            if (responseText.isNullOrEmpty()) return result
            // Malformed JSON throws JSONException, which the first catch logs.
            val json = JSONObject(responseText)
            if (!isSuccessResponse(json)) return result
            val dataJson = json.optJSONObject("data")
            // The default object goes into e unchanged, without the A/B merge.
            val defaultData = dataJson?.optJSONObject("default")
            val appData: JSONObject? = when {
                // v3 URLs and core_camera callers read data.settings; every other URL reads
                // data.app.
                isV3Plus || finalUrl.contains("caller_name=core_camera") -> {
                    SettingsManager.logger?.logInfo(TAG, "app result $json")
                    dataJson?.optJSONObject("settings")
                }
                else -> {
                    SettingsManager.logger?.logInfo(TAG, "component result $json")
                    dataJson?.optJSONObject("app")
                }
            }
            val mergedAppData = mergeAbTestInfo(appData, dataJson)
            val settingsInfo = e(
                mergedAppData,
                defaultData
            )
            val response = c_2()
            response.b = settingsInfo
            if (isV3Plus) {
                response.c = dataJson?.optJSONObject("vid_info")
                response.d = dataJson?.optString("ctx_infos")
                // Saved under ctxInfosKey so appendCtxInfos can add it to the next v3 request; a
                // null keva skips the save.
                SettingsManager.keva?.storeString(ctxInfosKey, response.d)
            }
            // Set only after every step above has succeeded.
            response.a = true
            result = response
        } catch (e: JSONException) {
            SettingsManager.logger?.logError(TAG, "Cannot approach here $e")
        } catch (throwable: Throwable) {
            SettingsManager.logger?.logError(TAG, "Cannot approach here $throwable")
        }
        return result
    }

    /**
     * Joins the vid_info values and any existing ab_version string into one comma-separated
     * ab_version, and records the settings value for each vid_info key under ab_test_vid_info.
     * Example: vid_info {"k1":"10","k2":"20"} with ab_version {"ab_version":"5"} gives "10,20,5",
     * the vid_info values in key iteration order. It changes and returns the same settings object;
     * null settings is returned as null.
     */
    @Throws(JSONException::class)
    fun mergeAbTestInfo(settings: JSONObject?, data: JSONObject?): JSONObject? {
        val abTestValues = StringBuilder()
        val vidInfoTransform = JSONObject()
        data?.optJSONObject("vid_info")?.let { vidInfoData ->
            vidInfoData.keys().forEach { key ->
                vidInfoTransform.put(key, settings?.opt(key))
                if (abTestValues.isNotEmpty()) {
                    abTestValues.append(",")
                }
                // toString turns any value type into text, so a number 10 is appended as "10".
                abTestValues.append(vidInfoData.opt(key).toString())
            }
        }
        settings?.optJSONObject("ab_version")?.let { abVersionData ->
            val abValue = abVersionData.optString("ab_version", null)
            if (!abValue.isNullOrEmpty()) {
                if (abTestValues.isNotEmpty()) {
                    abTestValues.append(",")
                }
                abTestValues.append(abValue)
            }
        }
        // put replaces the existing ab_version object with the combined string wrapped in a new
        // object.
        if (abTestValues.isNotEmpty() && settings != null) {
            settings.put("ab_version", JSONObject().put("ab_version", abTestValues.toString()))
        }
        if (vidInfoTransform.length() != 0 && settings != null) {
            settings.put("ab_test_vid_info", JSONObject().put("ab_test_value", vidInfoTransform.toString()))
        }
        return settings
    }

    /**
     * Skips when the URL already contains ctxInfosKey or nothing is stored. Example: stored value
     * X with ".../v3/?aid=1" appends "&ctx_infos=X"; a URL without "?" gets "?ctx_infos=X".
     */
    private fun appendCtxInfos(url: String?, urlBuilder: StringBuilder) {
        if (url.isNullOrEmpty()) return
        if (url.contains(ctxInfosKey)) return
        val ctxInfos = SettingsManager.keva?.getString(ctxInfosKey, "") ?: ""
        if (ctxInfos.isEmpty()) return
        if (url.contains("?")) {
            urlBuilder.append("&ctx_infos=$ctxInfos")
        } else {
            urlBuilder.append("?ctx_infos=$ctxInfos")
        }
    }

    /**
     * A null context or any exception from the connectivity lookup counts as no network.
     */
    private fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            activeNetworkInfo != null && activeNetworkInfo.isConnected
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Only a message exactly equal to "success" passes; a missing message fails.
     */
    private fun isSuccessResponse(obj: JSONObject?): Boolean {
        if (obj == null) return false
        val message = obj.optString("message")
        return "success" == message
    }

    private companion object {
        private const val TAG = "yxcore-yxsettings-SRequestServiceImpl"
    }
}
