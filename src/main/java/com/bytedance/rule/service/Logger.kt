/*
 * Log sink with five levels; warn and error also take a throwable, which may be null.
 */
package com.bytedance.rule.service

interface Logger {
    fun info(tag: String, message: String)
    fun debug(tag: String, message: String)
    fun verbose(tag: String, message: String)
    fun warn(tag: String, message: String, ex: Throwable?)
    fun error(tag: String, message: String, ex: Throwable?)
}
