/*
 * Logging contract taking a tag and message per level; error additionally requires a non-null
 * throwable.
 */
package com.lm.components.push.api

interface Logger2 {
    fun verbose(tag: String, message: String)
    fun error(tag: String, message: String, throwable: Throwable)
    fun info(tag: String, message: String)
    fun debug(tag: String, message: String)
    fun warn(tag: String, message: String)
}
