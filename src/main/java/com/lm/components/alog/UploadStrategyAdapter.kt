/*
 * Implements d_2 by forwarding the directory path and lock time to an AlogFileLister and returning
 * its list unchanged.
 */
package com.lm.components.alog

import com.bytedance.crash.a.d_2
import com.lm.components.crash.AlogFileLister

internal class UploadStrategyAdapter(private val alogUploadStrategy: AlogFileLister) : d_2 {
    override fun a(dirPath: String?, lockedAt: Long): List<String> {
        return alogUploadStrategy.listAlogFiles(dirPath, lockedAt)
    }
}
