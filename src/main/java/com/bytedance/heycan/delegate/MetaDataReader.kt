package com.bytedance.heycan.delegate

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Reads the <meta-data> values of the app's <application> in the manifest.
 */
class MetaDataReader private constructor(private val metaData: Bundle?) {

    /** The value under key, or def when the manifest has no such entry. */
    fun getString(key: String, def: String?): String? {
        return metaData?.get(key)?.toString() ?: def
    }

    companion object {
        fun from(context: Context): MetaDataReader {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            return MetaDataReader(info.metaData)
        }
    }
}
