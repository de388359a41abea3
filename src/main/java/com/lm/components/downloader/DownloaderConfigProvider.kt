/*
 * Returns the same JSONObject instance it was built with on every call to a().
 */
package com.lm.components.downloader

import android.content.Context
import com.ss.android.socialbase.downloader.depend.ac
import org.json.JSONObject

class DownloaderConfigProvider(
    private val context: Context, private val config: JSONObject) :
    ac {
    override fun a(): JSONObject {
        return config
    }
}
