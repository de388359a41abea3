/*
 * Adapts INativeLogger calls onto CodecLogger, passing only tag and message and dropping file,
 * line and function. v and d both go to debug, and w and e are forwarded with no exception, so
 * they use the default null Throwable.
 */
package com.bytedance.heycan.codec.log

class LogcatNativeLogger : INativeLogger {

    override fun v(tag: String, file: String, line: Int, func: String, message: String) {
        CodecLogger.debug(tag, message)
    }

    override fun i(tag: String, file: String, line: Int, func: String, message: String) {
        CodecLogger.info(tag, message)
    }

    override fun d(tag: String, file: String, line: Int, func: String, message: String) {
        CodecLogger.debug(tag, message)
    }

    override fun w(tag: String, file: String, line: Int, func: String, message: String) {
        CodecLogger.warn(tag, message)
    }

    override fun e(tag: String, file: String, line: Int, func: String, message: String) {
        CodecLogger.error(tag, message)
    }

    companion object {

        /**
         * Holds the instance created with the companion until install replaces it; it is a public
         * var, so callers can also assign it directly.
         */
        var instance: LogcatNativeLogger = LogcatNativeLogger()

        /**
         * Each call creates a new instance and replaces instance.
         */
        fun install(): LogcatNativeLogger {
            return LogcatNativeLogger().apply {
                instance = this
            }
        }
    }

}
