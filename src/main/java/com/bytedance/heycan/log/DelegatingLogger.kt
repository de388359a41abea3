package com.bytedance.heycan.log

/**
 * 将日志转发给 delegate 默认的 delegate 不输出任何内容
 */
object DelegatingLogger : Logger2 {

    /**
     * Every call is silently dropped until the host sets its logger.
     */
    private var delegate: Logger2 = object : Logger2 {
        override fun debug(tag: String, msg: String) {
        }

        override fun error(tag: String, msg: String, e: Throwable?) {
        }

        override fun info(tag: String, msg: String) {
        }
    }

    /**
     * Set by the host; every later call goes to this logger.
     */
    fun setLogger(logger: Logger2) {
        delegate = logger
    }

    override fun info(tag: String, msg: String) {
        delegate.info(tag, msg)
    }

    override fun debug(tag: String, msg: String) {
        delegate.debug(tag, msg)
    }

    /**
     * Forwards e unchanged, including null.
     */
    override fun error(tag: String, msg: String, e: Throwable?) {
        delegate.error(tag, msg, e)
    }
}
