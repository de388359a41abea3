/*
 * Tracks one offline file with an optional listener, an optional timestamp and a loaded flag.
 */
package com.bytedance.ies.bullet.offline

import com.bytedance.ies.bullet.service.base.ResourceListener
import java.io.File

internal class OfflineFileInfo(
    val file: File,
    var listener: ResourceListener? = null
) : OfflineInfoBase() {
    var timestamp: Long? = null
    var loaded: Boolean = false
}
