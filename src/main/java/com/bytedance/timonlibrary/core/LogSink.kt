/*
 * Level-based logging contract with plain and throwable forms for warn and error; AgileLogSink
 * implements it for TimonLogger.
 */
package com.bytedance.timonlibrary.core

interface LogSink {
    fun debug(tag: String, msg: String)
    fun verbose(tag: String, msg: String)
    fun info(tag: String, msg: String)
    fun warn(tag: String, msg: String)
    fun error(tag: String, msg: String)
    fun warnWithThrowable(tag: String, msg: String, ex: Throwable?)
    fun errorWithThrowable(tag: String, msg: String, ex: Throwable?)
}
