/*
 * Extends ResourceInfo and passes every constructor argument straight through. It adds mutable
 * offline-lookup fields such as channel, access key and paths, which default to empty or false.
 * Its input stream is handed out wrapped in a StreamingInputStream tied to this info.
 */
package com.bytedance.ies.bullet.offline

import android.net.Uri
import com.bytedance.ies.bullet.service.base.ResourceExtra
import com.bytedance.ies.bullet.service.base.ResourceInfo
import com.bytedance.ies.bullet.service.base.ResourceListener
import com.bytedance.ies.bullet.service.base.ResourceSource
import java.io.InputStream

class StreamingResourceInfo(
    srcUri: Uri,
    sourcePath: String? = null,
    source: ResourceSource? = null,
    listener: ResourceListener? = null,
    cache: Boolean = false,
    timestamp: Long = 0,
    inputStream: Boolean = true,
    stream: InputStream? = null,
    extra: ResourceExtra? = null,
    successLoader: String = "",
    size: Long = 0
) : ResourceInfo(
    srcUri,
    sourcePath,
    source,
    listener,
    cache,
    timestamp,
    inputStream,
    stream,
    extra,
    successLoader,
    size
) {
    var path: String? = null
    var originalPath: String? = null
    var channel: String = ""
    var bundle: String = ""
    var accessKey: String = ""
    var version: String = ""
    var offlineDir: String = ""
    var relativePath: String = ""
    var isStreaming = false
    var type: String? = null
    var fromCache = false

    /**
     * The return inside apply leaves getInputStream directly. A null stream gives null, a stream
     * that is already a StreamingInputStream is returned as is, and any other stream is wrapped
     * once.
     */
    override fun getInputStream(): InputStream? {
        return super.getInputStream()?.apply {
            return this as? StreamingInputStream ?: StreamingInputStream(
                this@StreamingResourceInfo,
                this
            )
        }
    }
}
