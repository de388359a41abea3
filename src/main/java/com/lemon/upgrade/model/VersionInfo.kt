/*
 * fromJson fills a mutable VersionInfo from a JSON object, converting string fields to ints and
 * flags; formatVersionName renders the real version code as a dotted name.
 */
package com.lemon.upgrade.model

import org.json.JSONObject

/**
 * 版本更新信息
 */
class VersionInfo {
    var tipVersionName: String? = null
    var tipVersionCode = 0
    var title: String? = null
    var whatsNew: String? = null
    var realVersionCode = 0
    var realVersionName: String? = null
    var verboseName: String? = null
    var downloadUrl: String? = null
    var forceUpdate = false
    var preDownload = false
    var md5: String? = null

    fun formatVersionName(): String {
        val versionCodeStr = realVersionCode.toString()
        if (versionCodeStr.length < 4) {
            return realVersionName ?: ""
        }
        return StringBuilder()
            .append(versionCodeStr[0]).append(".")
            .append(versionCodeStr[1]).append(".")
            .append(versionCodeStr[2]).append(".")
            .append(versionCodeStr.substring(3))
            .toString()
    }

    companion object {
        fun fromJson(jsonObject: JSONObject) = VersionInfo().apply {
            // getString throws JSONException when a required key is missing, and toInt throws
            // NumberFormatException on non-numeric text.
            tipVersionCode = jsonObject.getString("tip_version_code").toInt()
            tipVersionName = jsonObject.getString("tip_version_name")
            title = jsonObject.getString("title")
            // escaped "\n" sequences from the server become real line breaks
            whatsNew = jsonObject.getString("whats_new").replace("\\n", "\n")
            realVersionCode = jsonObject.getString("real_version_code").toInt()
            realVersionName = jsonObject.getString("real_version_name")
            verboseName = jsonObject.optString("verbose_name", "")
            downloadUrl = jsonObject.getString("download_url")
            // Only the exact string "1" sets the flag; a missing key defaults to "0", giving
            // false.
            forceUpdate = jsonObject.optString("force_update", "0") == "1"
            preDownload = jsonObject.optString("pre_download", "0") == "1"
            md5 = jsonObject.getString("md5")
        }
    }
}
