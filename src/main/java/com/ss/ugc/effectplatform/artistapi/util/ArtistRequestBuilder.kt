/*
 * Builds artist API POST requests: the URL is the configured host plus path, with device and app
 * fields from buildCommonParams added by UrlUtils2.addCommonParams, and requestParam goes out as a
 * JSON body.
 */
package com.ss.ugc.effectplatform.artistapi.util

import com.ss.ugc.effectplatform.network.http.HttpMethod
import com.ss.ugc.effectplatform.network.http.NetRequest
import com.ss.ugc.effectplatform.artistapi.ArtistApiConfig
import com.ss.ugc.effectplatform.util.UrlUtils2

object ArtistRequestBuilder {
    fun buildRequest(
        config: ArtistApiConfig,
        requestParam: Map<String, Any>,
        path: String
    ) : NetRequest {
        // Host and path are joined with no separator, so one of them must provide the slash.
        val url = config.getHost() + path
        val realUrl = UrlUtils2.addCommonParams(buildCommonParams(config), url)
        return NetRequest(
            realUrl,
            HttpMethod.POST,
            params = requestParam,
            contentType = "application/json",
            useJson = true
        )
    }

    /**
     * Each config value is added only when non-null, so missing values are left out rather than
     * sent empty; some keys differ from the config names, such as aid, iid and ac.
     */
    private fun buildCommonParams(config: ArtistApiConfig): HashMap<String, String> {
        val params = HashMap<String, String>()
        config.getAppId()?.let { params["aid"] = it }
        config.appName?.let { params["app_name"] = it }
        config.versionName?.let { params["version_name"] = it }
        config.versionCode?.let { params["version_code"] = it }
        config.updateVersionCode?.let { params["update_version_code"] = it }
        config.getDeviceId()?.let { params["device_id"] = it }
        config.installId?.let { params["iid"] = it }
        config.deviceBrand?.let { params["device_brand"] = it }
        config.getDeviceType()?.let { params["device_type"] = it }
        config.osVersion?.let { params["os_version"] = it }
        config.getChannel()?.let { params["channel"] = it }
        config.accessType?.let { params["ac"] = it }
        config.devicePlatform?.let { params["device_platform"] = it }
        config.getRegion()?.let { params["region"] = it }
        config.language?.let { params["language"] = it }
        config.getEffectSdkVersion()?.let{ params["effect_sdk_version"] = it }
        return params
    }
}
