/*
 * Forwards info and error log calls unchanged to the logger SelectorConfig holds, read once when
 * this object is first initialized.
 */
package com.bytedance.heycan.mediaselector.log

import com.bytedance.heycan.mediaselector.config.Logger2
import com.bytedance.heycan.mediaselector.config.SelectorConfig

object LogRouter : Logger2 {
    private val delegate = SelectorConfig.logger
    override fun logInfo(tag: String, msg: String) {
        delegate.logInfo(tag, msg)
    }

    override fun logError(tag: String, msg: String) {
        delegate.logError(tag, msg)
    }
}
