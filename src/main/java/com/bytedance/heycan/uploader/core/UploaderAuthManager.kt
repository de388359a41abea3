/*
 * Supplies upload credentials per scene and keeps the last parsed token for each scene in an
 * in-memory map. fetchAuth returns the cached token unless isExpired rejects it; otherwise it
 * posts the scene through UploaderSdk.network, parses the data object with Gson, and caches the
 * result only when parsing succeeds. A null response or a failed parse yields null and leaves any
 * stale entry in place, where it is checked again on the next call.
 */
package com.bytedance.heycan.uploader.core

import com.bytedance.heycan.uploader.api.UploaderSdk
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * 上传鉴权管理
 *
 * 一般来说token来自服务端接口
 *
 */
object UploaderAuthManager {
    private val authCache = HashMap<Int, Auth>()

    fun fetchAuth(scene: Int): Auth? {

        return authCache[scene]?.let {
            if (isExpired(it)) {
                null
            } else {
                it
            }
        } ?: run {
            val headers = hashMapOf("Sdk-Version" to "2")
            val body = JSONObject().apply {
                put("scene", scene)
            }
            // An IOException from the NetworkClient is not caught here and reaches the caller.
            val json =
                UploaderSdk.network.request(
                    "/artist/v2/tools/get_upload_token",
                    body,
                    headers
                )
            // The return inside let exits fetchAuth, so only a null response falls through, which
            // makes the whole expression null.
            json?.let {
                val auth = parseAuth(json)
                auth?.let {
                    authCache[scene] = auth
                }
                return auth
            }
        }
    }

    private fun parseAuth(json: String): Auth? {
        try {
            val obj = JSONObject(json)
            // The credentials must sit under a top-level data key; a body without that key, or
            // malformed JSON, gives null.
            if (obj.has("data")) {
                val authStr = obj.get("data").toString()
                return Gson().fromJson(authStr, Auth::class.java)
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun isExpired(auth: Auth): Boolean {
        val expiredTime: String? = auth.expiredTime
        // A missing or blank expiry counts as expired and forces a new request.
        if (expiredTime.isNullOrBlank()) return true
        return try {
            // The time is parsed in the device's default time zone because the pattern has no zone
            // field, and any parse error also counts as expired.
            val format = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss",
                Locale.getDefault()
            )
            val date = format.parse(expiredTime)
            val now = Date()
            val expired = now.after(date)
            UploaderSdk.logger.warn("UploaderAuthManager", "token expired")
            expired
        } catch (e: Throwable) {
            true
        }
    }

    data class Auth(
        @SerializedName("access_key_id")
        val accessKey: String,
        @SerializedName("secret_access_key")
        val secretKey: String,
        @SerializedName("session_token")
        val token: String,
        @SerializedName("space_name")
        val spaceName: String,
        @SerializedName("expired_time")
        val expiredTime: String,
    )
}
