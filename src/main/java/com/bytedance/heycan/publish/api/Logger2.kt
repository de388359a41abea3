/*
 * Host logging contract with info, warning and error levels; errors may carry a throwable.
 */
package com.bytedance.heycan.publish.api

interface Logger2 {
    fun log(tag: String, message: String)
    fun logWarning(tag: String, message: String)
    fun logError(tag: String, message: String, throwable: Throwable? = null)
}
