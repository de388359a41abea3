/*
 * Logging contract for the codec; warn and error take an optional Throwable that defaults to null.
 */
package com.bytedance.heycan.codec.log

interface Logger2 {

    fun info(tag: String, msg: String)

    fun debug(tag: String, msg: String)

    fun warn(tag: String, msg: String, e: Throwable? = null)

    fun error(tag: String, msg: String, e: Throwable? = null)
}
