/*
 * Performs a blocking HTTP GET with OkHttp and parses the body as a JSON object, returning null on
 * any failure instead of throwing. Request errors, non-2xx statuses, missing or empty bodies and
 * parse errors are each logged at debug level through UpgradeLogger under one tag.
 */
package com.lemon.upgrade.download

import com.lemon.upgrade.UpgradeLogger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.util.concurrent.TimeUnit

internal class NetworkLoader {
    private val tag = "DefaultNetworkLoader"

    /**
     * Connecting may take at most 10 s, and each read or write waits at most 20 s.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(20L, TimeUnit.SECONDS)
        .writeTimeout(20L, TimeUnit.SECONDS)
        .build()

    fun fetchUpgradeJson(url: String): JSONObject? {
        var response: Response?
        try {
            val request = Request.Builder()
                .url(url)
                .build()
            // execute() blocks the calling thread until the response headers arrive or a timeout
            // fires.
            response = client.newCall(request).execute()
        } catch (e: Exception) {
            UpgradeLogger.logDebug(tag, "Exception on loadUpgradeInfo", e)
            response = null
        }
        if (response == null) {
            UpgradeLogger.logDebug(tag, "loadUpgradeInfo no response", null)
        }
        var ret: JSONObject? = null
        response?.let {
            try {
                if (it.isSuccessful) {
                    val body = it.body()
                    if (body == null) {
                        UpgradeLogger.logDebug(tag, "loadUpgradeInfo get empty body", null)
                    }
                    val data = body?.string()
                    ret = if (data != null && data.isNotEmpty()) {
                        // JSONObject throws on text that is not a JSON object; the catch below
                        // logs it and ret stays null.
                        JSONObject(data)
                    } else {
                        UpgradeLogger.logDebug(tag, "loadUpgradeInfo get empty body", null)
                        null
                    }
                } else {
                    UpgradeLogger.logDebug(tag, "loadUpgradeInfo http status: ${it.code()}", null)
                }
            } catch (e: Exception) {
                UpgradeLogger.logDebug(tag, "loadUpgradeInfo while get response body", e)
            } finally {
                // Closing in finally releases the response on every path, including non-2xx
                // statuses and parse errors.
                it.body()?.close()
            }
        }
        return ret
    }
}
