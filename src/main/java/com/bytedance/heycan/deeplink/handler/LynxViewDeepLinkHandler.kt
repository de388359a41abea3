package com.bytedance.heycan.deeplink.handler

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bytedance.heycan.lynx.bridge.route.LynxRouteBuilder

class LynxViewDeepLinkHandler : DeepLinkHandler {

    override fun handle(context: Context, uri: Uri, isInternal: Boolean): Boolean {
        val url = buildLynxUrl(uri)
        if (url != null) {
            val intent = LynxRouteBuilder.create(context)
                .setSchemaUrl(url)
                .setQueryMap(parseQueryParams(uri))
                .toIntent()
                .apply { if (context is Application) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            context.startActivity(intent)
            return true
        }
        return false
    }

    /**
     * A parameter with no value is stored as an empty string. A repeated name keeps only the first
     * value that getQueryParameter returns.
     */
    private fun parseQueryParams(uri: Uri): Map<String, String> {
        val queryMap = HashMap<String, String>()
        uri.queryParameterNames?.forEach { queryName ->
            queryMap[queryName] = uri.getQueryParameter(queryName) ?: ""
        }
        return queryMap
    }

    private fun buildLynxUrl(uri: Uri): String? {
        // channel 与 bundle 都存在时，用全部参数拼出 lynxview 链接
        val channel = uri.getQueryParameter("channel")
        val bundle = uri.getQueryParameter("bundle")
        if (channel != null && bundle != null) {
            val builder = StringBuilder()
            builder.append("heycan://lynxview?")
            uri.queryParameterNames?.forEach { queryName ->
                builder.append(Uri.encode(queryName) + "=" + Uri.encode(uri.getQueryParameter(queryName)))
                builder.append("&")
            }
            return builder.toString()
        }
        return null
    }

    companion object
}
