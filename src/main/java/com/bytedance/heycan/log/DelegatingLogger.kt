package com.bytedance.heycan.log

/**
 * 将日志转发给 delegate 默认的 delegate 不输出任何内容
 */
object DelegatingLogger : Logger2 {

    /**
     * Every call is silently dropped while this no-op delegate is in place.
     */
    private var delegate: Logger2 = object : Logger2 {
        override fun debug(tag: String, msg: String) {
        }

        override fun error(tag: String, msg: String, e: Throwable?) {
        }

        override fun info(tag: String, msg: String) {
        }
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
