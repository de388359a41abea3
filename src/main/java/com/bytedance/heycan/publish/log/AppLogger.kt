package com.bytedance.heycan.publish.log

import com.bytedance.heycan.publish.api.Logger
import com.bytedance.heycan.publish.api.PublishConfig

object AppLogger : Logger {
    /**
     * Read once when AppLogger is first used, so the configured logger must already be set; later
     * changes are not seen.
     */
    private val delegate = PublishConfig.instance.logger
    override fun log(tag: String, msg: String) {
        delegate.log(tag, msg)
    }

    override fun logError(tag: String, msg: String, e1: Throwable) {
        delegate.logError(tag, msg, e1)
    }

    override fun logWarning(tag: String, msg: String) {
        delegate.logWarning(tag, msg)
    }
}
