/*
 * Process-wide logger that forwards every call to a replaceable delegate. That delegate discards
 * all messages until setLogger installs a real one.
 */
package com.bytedance.heycan.logging

object LogFacade : Logger2 {
    private var delegate: Logger2 = object : Logger2 {
        //空实现
        override fun debug(tag: String, msg: String) {

        }

        override fun error(tag: String, msg: String) {

        }

        override fun debug(tag: String, msg: String, e: Throwable?) {
        }

        override fun error(tag: String, msg: String, e: Throwable?) {
        }
    }

    /**
     * Every later call through the facade goes to this logger.
     */
    fun setLogger(logger: Logger2) {
        delegate = logger
    }

    override fun debug(tag: String, msg: String) {
        delegate.debug(tag, msg)
    }

    override fun error(tag: String, msg: String) {
        delegate.error(tag, msg)
    }

    override fun debug(tag: String, msg: String, e: Throwable?) {
        delegate.debug(tag, msg, e)
    }

    override fun error(tag: String, msg: String, e: Throwable?) {
        delegate.error(tag, msg, e)
    }
}
