/*
 * Collects a schema URL and query values into the Bundle that the Lynx screens read, then wraps
 * that Bundle as an Intent for HeycanLynxActivity or as a HeycanLynxFragment. In debug builds the
 * schema URL is first rewritten to point at LynxConfig.lynxEnv.baseUrl. Callers must call
 * setSchemaUrl and setQueryMap before toBundle, toIntent or createFragment, because both fields
 * are lateinit and reading them unset throws.
 */
package com.bytedance.heycan.lynx.bridge.route

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.lynx.ui.HeycanLynxActivity
import com.bytedance.heycan.lynx.ui.HeycanLynxFragment
import com.bytedance.heycan.ui.base.PlainFragment
import java.net.URLEncoder

class LynxRouteBuilder private constructor(val context: Context) {
    private lateinit var schemaUrl: String
    private lateinit var queryMap: Map<String, String>
    private var extra: Map<String, String>? = null

    /**
     * The constructor is private, so create is the only way to get a builder.
     */
    companion object Factory {
        fun create(context: Context) = LynxRouteBuilder(context)
    }

    fun setSchemaUrl(url: String): LynxRouteBuilder {
        this.schemaUrl = url
        return this
    }

    fun setQueryMap(queryMap: Map<String, String>): LynxRouteBuilder {
        this.queryMap = queryMap
        return this
    }

    fun toBundle(): Bundle {
        if (LynxConfig.lynxEnv.isDebug) {
            // This overwrites schemaUrl in place, so a second toBundle call resolves the already
            // rewritten URL.
            schemaUrl = resolveSchema(schemaUrl)
        }
        val bundle = Bundle()
        bundle.putString("url", schemaUrl)
        bundle.putBundle("query", Bundle().apply{
            queryMap.forEach{ entry ->
                putString(entry.key, entry.value)
            }
        })
        // A null extra still adds an empty "extra" bundle.
        bundle.putBundle("extra", Bundle().apply{
            extra?.forEach{ entry ->
                putString(entry.key, entry.value)
            }
        })
        return bundle
    }

    fun toIntent(): Intent {
        val intent = Intent(context, HeycanLynxActivity::class.java)
        // HeycanLynxActivity.onCreate reads this Bundle back with getBundleExtra under the same
        // "args" key.
        intent.putExtra("args", toBundle())
        return intent
    }

    fun createFragment(): PlainFragment = HeycanLynxFragment.create(toBundle())

    private fun resolveSchema(url: String): String {
        val baseUrl = LynxConfig.lynxEnv.baseUrl
        if (baseUrl.isEmpty() || url.contains(baseUrl)) {
            return url
        }
        val uri = Uri.parse(url)
        if (!uri.queryParameterNames.contains("bundle")) {
            return url
        }
        if (!uri.queryParameterNames.contains("channel")) {
            return url
        }
        val bundle = uri.getQueryParameter("bundle")
        val channel = uri.getQueryParameter("channel") ?: return url
        // The page name follows an 18-character channel prefix
        val pageName = channel.substring(18)
        return "heycan://lynxview" +
                "?surl=" +
                URLEncoder.encode("http://$baseUrl/pages/$pageName/$bundle", "UTF-8")
    }
}
