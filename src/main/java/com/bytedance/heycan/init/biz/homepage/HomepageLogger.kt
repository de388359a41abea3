/*
 * Adapts the homepage module's Logger2 onto AppLogger: info and error each forward to one
 * AppLogger call, and error keeps the throwable.
 */
package com.bytedance.heycan.init.biz.homepage

import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.homepage.api.Logger2

class HomepageLogger : Logger2 {
    override fun info(tag: String, msg: String) {
        AppLogger.logWarning(tag, msg)
    }

    override fun error(tag: String, msg: String, e: Throwable?) {
        AppLogger.logDebug(tag, msg, e)
    }
}
