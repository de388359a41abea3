/*
 * Logging contract with tagged info, debug and error; error can also take a throwable.
 */
package com.bytedance.heycan.log

interface Logger2 {

    fun info(tag: String, msg: String)

    fun error(tag: String, msg: String, e: Throwable? = null)

    fun debug(tag: String, msg: String)
}
