/*
 * Turns a URI into a LynxSchemaInfo, but only when its scheme matches the configured runtime
 * scheme and its authority is "lynxview"; any other URI gives null. parse reads bundle, channel
 * and surl, and copies every other query parameter into an insertion-ordered map. It also rewrites
 * the dynamic value in the URL text through mapDynamicValue.
 */
package com.lm.components.lynx.f

import android.net.Uri
import com.lm.components.lynx.LynxRuntimeInitializer

object LynxUriParser {
    /**
     * Read once, when the object is first initialized, so later changes to the runtime config are
     * not seen here.
     */
    private val scheme = LynxRuntimeInitializer.dependencies.runtimeConfig.scheme

    // Maps the "dynamic" query value: 0 -> 0, 2 -> 2, 1 or 3 -> 1, anything else -> null
    private fun mapDynamicValue(dynamic: Int?): Int? {
        if (dynamic == 0) {
            return 0
        }
        if (dynamic == 1 || dynamic == 3) {
            return 1
        }
        if (dynamic == 2) {
            return 2
        }
        return null
    }

    private fun isLynxViewUri(uri: Uri): Boolean =
        scheme == uri.scheme && "lynxview" == uri.authority

    fun parse(uri: Uri): LynxSchemaInfo? {
        val schemeInfo = if (isLynxViewUri(uri)) uri else null
        schemeInfo ?: return null

        val bundle = schemeInfo.getQueryParameter("bundle") ?: ""
        val channel = schemeInfo.getQueryParameter("channel") ?: ""
        val surl = schemeInfo.getQueryParameter("surl")
        // A non-numeric "dynamic" value reads as null, so the url keeps it as it is.
        val dynamicValue = schemeInfo.getQueryParameter("dynamic")?.toIntOrNull()

        val queryMaps = LinkedHashMap<String, String>()
        schemeInfo.queryParameterNames.forEach {
            if (it != "channel" && it != "bundle" && it != "surl") {
                // "dynamic" stays here with its raw value, and a parameter with a repeated name
                // keeps only its first value.
                queryMaps[it] = uri.getQueryParameter(it) ?: ""
            }
        }
        var uriString = uri.toString()
        // Plain text replacement, so "dynamic=3" in the URL becomes "dynamic=1", while 0 and 2
        // leave the text unchanged.
        mapDynamicValue(dynamicValue)?.let { dynamic ->
            uriString = uriString.replace("dynamic=$dynamicValue", "dynamic=$dynamic")
        }
        // The channel value is stored as groupId and bundle as cardId, and the authority is always
        // "lynxview".
        return LynxSchemaInfo(uriString, scheme, "lynxview", channel, bundle, surl, queryMaps)
    }

    class LynxSchemaInfo(
        val url: String,
        val scheme: String,
        val authority: String,
        val groupId: String,
        val cardId: String,
        val sourceUrl: String?,
        val params: Map<String, String>
    ) {
        /**
         * True both when surl is absent and when it is present but empty.
         */
        val isSourceUrlEmpty: Boolean
            get() = sourceUrl.isNullOrEmpty()
    }
}
