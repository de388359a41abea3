/*
 * Routes all codec logging through one replaceable Logger2. Until setLogger is called, messages go
 * to a NoOpLogger and are dropped. Every method forwards its arguments unchanged to the current
 * logger.
 */
package com.bytedance.heycan.codec.log

object CodecLogger : Logger2 {

    private var logger: Logger2 = NoOpLogger()

    fun setLogger(logger: Logger2) {
        this.logger = logger
    }

    override fun info(tag: String, msg: String) {
        logger.info(tag, msg)
    }

    override fun debug(tag: String, msg: String) {
        logger.debug(tag, msg)
    }

    override fun warn(tag: String, msg: String, e: Throwable?) {
        logger.warn(tag, msg, e)
    }

    override fun error(tag: String, msg: String, e: Throwable?) {
        logger.error(tag, msg, e)
    }
}
