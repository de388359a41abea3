/*
 * Forwards each info and error call unchanged to HomepageConfig.logger, which is read once when
 * this object is first used, so a later reassignment is not seen.
 */
package com.bytedance.heycan.homepage.log

import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.homepage.api.Logger2

internal object HomepageLogger : Logger2 {

    private val delegate = HomepageConfig.logger

    override fun info(tag: String, msg: String) {
        delegate.info(tag, msg)
    }

    override fun error(tag: String, msg: String, e: Throwable?) {
        delegate.error(tag, msg, e)
    }
}
