/*
 * Extends ResourceLoaderCallback with URI-to-config resolution, config updates, the offline
 * directory and file modification times.
 */
package com.bytedance.ies.bullet.offline

import android.net.Uri
import com.bytedance.ies.bullet.service.base.resourceloader.config.ResourceConfig
import com.bytedance.ies.bullet.service.base.resourceloader.config.ResourceLoaderCallback

interface ResourceResolver : ResourceLoaderCallback {
    /**
     * A null result means the URI yields no config.
     */
    fun resolveUri(uri: Uri, config: ResourceConfig): ResourceConfig?
    fun getOfflineDir(): String
    fun updateConfig(config: ResourceConfig)
    fun getLastModified(offlineDir: String, accessKey: String, filePath: String): Long
}
