/*
 * Adapts the media selector's Logger2 onto AppLogger, forwarding logInfo and logError with their
 * tag and message and no throwable.
 */
package com.bytedance.heycan.init.biz.mediaselector

import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.mediaselector.config.Logger2

class MediaSelectorLogger : Logger2 {
    override fun logInfo(tag: String, msg: String) {
        AppLogger.logWarning(tag, msg)
    }

    override fun logError(tag: String, msg: String) {
        AppLogger.logError(tag, msg)
    }
}
