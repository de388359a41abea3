package com.bytedance.heycan.lynx.api

/**
 * Logging contract with tagged info, warn and debug levels, where warn and debug also have
 * overloads that take an optional throwable.
 */
interface LynxLogger {

    fun warn(tag: String, message: String, throwable: Throwable? = null)

    fun info(tag: String, message: String)

    fun debug(tag: String, message: String, throwable: Throwable?)

    fun debug(tag: String, message: String)

    fun warn(tag: String, message: String)

}
