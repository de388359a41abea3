/*
 * Logging contract for tagged debug and error messages, with an optional throwable.
 */
package com.bytedance.heycan.logging

/**
 * 日志记录
 */

interface Logger2 {
    fun debug(tag: String, msg: String)
    fun error(tag: String, msg: String)
    fun debug(tag: String, msg: String, e: Throwable? = null)
    fun error(tag: String, msg: String, e: Throwable? = null)
}
