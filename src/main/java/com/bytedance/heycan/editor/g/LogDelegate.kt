/*
 * Logging contract that takes a tag and a message, with an optional throwable on debug and error.
 */
package com.bytedance.heycan.editor.g

interface LogDelegate {

    fun info(tag: String, msg: String)

    fun debug(tag: String, msg: String, throwable: Throwable? = null)

    fun warn(tag: String, msg: String)

    fun error(tag: String, msg: String, throwable: Throwable? = null)
}
