/*
 * Implements the j request methods over one pattern. The full URL is split into base and path, and
 * INetworkApi is obtained from d_2.a for the base. The optional map becomes a list of b_2 entries,
 * and the matching INetworkApi call is made with the report flag from options, which is false when
 * options is absent. The text calls return resp.a().b, while b returns the bytes read from that
 * field's stream.
 */
package com.lm.components.network.client

import android.net.Uri
import android.util.Pair
import com.bytedance.common.utility.j
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException
import com.bytedance.retrofit2.b.b_2
import com.bytedance.retrofit2.d.e
import com.bytedance.retrofit2.d.g
import com.bytedance.ttnet.h.d_2
import com.lm.components.network.network.INetworkApi
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/** TTNet 的网络请求功能。*/
class NetworkClient : j() {

    /**
     * A null map gives an empty list; entries keep the map's iteration order.
     */
    private fun toHeaderList(map: Map<String, String>?): List<b_2> {
        val list = ArrayList<b_2>()
        map?.forEach { (key, value) ->
            list.add(b_2(key, value))
        }
        return list
    }

    /**
     * The base is scheme, "://", host, ':' and port joined, and the path gets "?" plus the query,
     * so path /p with query q=1 becomes /p?q=1. An absent port reads as -1 and is left out, and a
     * missing host gives an empty base.
     */
    private fun splitUrl(url: String): Pair<String, String> {
        val uri = Uri.parse(url)
        val builder = StringBuilder()
        val scheme = uri.scheme
        val host = uri.host
        val port = uri.port
        if (host != null) {
            if (scheme != null) {
                builder.append(scheme)
                builder.append("://")
            }
            builder.append(host)
            if (port > 0) {
                builder.append(':')
                builder.append(port)
            }
        }
        val baseUrl = builder.toString()
        var path = uri.encodedPath
        val query = uri.encodedQuery
        if (query != null) {
            path += "?$query"
        }
        return Pair(baseUrl, path)
    }


    /**
     * Unlike the other overrides, nothing here is caught, so failures reach the caller unwrapped.
     */
    override fun a(url: String, map: Map<String, String>?, options: j.a_2?): String {
        val pair = splitUrl(url)
        val baseUrl = pair.first
        val path = pair.second
        val api = d_2.a(baseUrl, INetworkApi::class.java)
        val headers = toHeaderList(map)
        val isReport = options?.a ?: false
        val resp = api.doGet(isReport, -1, path, LinkedHashMap<String, String>(), headers, com.bytedance.ttnet.d.d_2())
        val ret = resp.a()
        return ret.b

    }

    override fun a(url: String, list: MutableList<out Pair<String, String>>?, map: MutableMap<String, String>?, options: j.a_2?): String {
        try {
            val pair = splitUrl(url)
            val baseUrl = pair.first
            val path = pair.second
            val api = d_2.a(baseUrl, INetworkApi::class.java)
            val heads = toHeaderList(map)
            val params = LinkedHashMap<String, String>()
            // Pairs go into a LinkedHashMap, so a repeated key keeps its first position but takes
            // the last value: (a,1),(b,2),(a,3) send a=3, b=2.
            list?.forEach {
                val key = it.first
                val value = it.second
                params[key] = value
            }
            val isReport = options?.a ?: false
            val resp = api.doPost(isReport, -1, path, LinkedHashMap<String, String>(), params, heads, com.bytedance.ttnet.d.d_2())
            val ret = resp.a()
            return ret.b
        } catch (e: Exception) {
            if (e is HttpResponseException) {
                throw com.bytedance.common.utility.b_2(e.statusCode, e.message)
            } else {
                throw com.bytedance.common.utility.b_2(0, e.message)
            }
        }


    }

    override fun a(url: String, bs: ByteArray, map: MutableMap<String, String>?, options: j.a_2?): String {
        try {
            val pair = splitUrl(url)
            val baseUrl = pair.first
            val path = pair.second
            val api = d_2.a(baseUrl, INetworkApi::class.java)
            var contentType: String? = null
            // Content-Type is taken out of the caller's map, which is changed in place, and passed
            // to e with the bytes instead of being listed with the other entries. Without that
            // key, contentType stays null.
            map?.let {
                contentType = it["Content-Type"]
                it.remove("Content-Type")
            }
            val headers = toHeaderList(map)
            val isReport = options?.a ?: false
            val body = e(contentType, bs)
            val resp = api.postBody(isReport, -1, path, LinkedHashMap<String, String>(), body, headers, com.bytedance.ttnet.d.d_2())
            val ret = resp.a()
            return ret.b

        } catch (e: Exception) {
            if (e is HttpResponseException) {
                throw com.bytedance.common.utility.b_2(e.statusCode, e.message)
            } else {
                throw com.bytedance.common.utility.b_2(0, e.message)
            }
        }
    }


    override fun b(url: String, data: ByteArray, map: MutableMap<String, String>?, options: j.a_2?): ByteArray {
        var inputStream: InputStream? = null
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        return try {
            val pair = splitUrl(url)
            val baseUrl = pair.first
            val path = pair.second
            val api = d_2.a(baseUrl, INetworkApi::class.java)
            var contentType: String? = null
            map?.let {
                contentType = map["Content-Type"]
                map.remove("Content-Type")
            }
            val headers = toHeaderList(map)
            val isReport = options?.a ?: false
            // The third argument to e carries the current time in milliseconds, so it differs
            // between calls.
            val body = e(contentType, data, "AppLog${System.currentTimeMillis()}")
            val resp = api.postDataStream(-1, path, body, headers, isReport)
            val ret = resp.a()
            // If ret.b is not a g the cast throws, and the catch below reports it with code 0.
            val input = ret.b as g
            inputStream = input.`in`()
            byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len: Int = -1
            // Copies the stream in 1024-byte chunks until read returns -1; len holds each chunk's
            // count.
            while (inputStream.read(buffer).also { len = it } != -1) {
                byteArrayOutputStream.write(buffer, 0, len)
            }
            byteArrayOutputStream.toByteArray()
        } catch (e: Exception) {
            if (e is HttpResponseException) {
                throw com.bytedance.common.utility.b_2(e.statusCode, e.message)
            } else {
                throw com.bytedance.common.utility.b_2(0, e.message)
            }
        } finally {
            // Both streams are closed whether or not the copy succeeded. A close failure is only
            // printed, so it cannot replace the result or the thrown b_2.
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                byteArrayOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }


}
