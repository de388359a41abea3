/*
 * Adapts the downloader's logging interface to Logger2, writing every message at debug level.
 */
package com.lm.components.logging

import com.lm.components.downloader.DownloadLogger
import com.lm.components.log.Logger2

class DownloaderLogger(var debug: Boolean) : DownloadLogger {

    /**
     * 打印 debug 日志
     */
    override fun log(tag: String, msg: String) {
        Logger2.debug(tag, msg)
    }

}
